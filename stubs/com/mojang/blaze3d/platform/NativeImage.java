// Stands in for Minecraft's NativeImage: an image read through javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public record NativeImage(BufferedImage image) implements AutoCloseable {
	public static NativeImage read(InputStream stream) throws IOException {
		final BufferedImage image = ImageIO.read(stream);
		if (image == null) { throw new IOException("Not an image"); }
		return new NativeImage(image);
	}

	public int getWidth() { return image.getWidth(); }

	public int getHeight() { return image.getHeight(); }

	public int getPixelRGBA(int x, int y) { return Integer.rotateLeft(image.getRGB(x, y), 8); }

	/**
	 * close does nothing here, unlike NativeImage, which frees its native pixel memory.
	 */
	@Override
	public void close() {}
}
