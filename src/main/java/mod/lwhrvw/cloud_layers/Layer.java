package mod.lwhrvw.cloud_layers;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Stores a layer of clouds. The TextureMap and MapManager classes use texture maps as masks for layer properties.
 * Color, thickness and coverage can each use a fixed value or texture data.
 */
public record Layer(double height, boolean skyboxMode, float scale, List<Double> offset, List<Double> velocity,
	Either<TextureMap, List<Float>> color, Either<TextureMap, Float> thickness, Either<TextureMap, Float> coverage) {

	/**
	 * Only "height" is required. Missing fields fall back to: no skybox mode, scale 12, zero
	 * offset and velocity, opaque white, thickness 0 (which makes isFast() true) and full
	 * coverage. listOf(2, 2) and listOf(4, 4) reject lists of any other length, so
	 * getFirst()/getLast() below read X and Z.
	 */
	public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.DOUBLE.fieldOf("height").forGetter(Layer::height),
		Codec.BOOL.fieldOf("skybox_mode").orElse(false).forGetter(Layer::skyboxMode),
		Codec.FLOAT.fieldOf("scale").orElse(12f).forGetter(Layer::scale),
		Codec.DOUBLE.listOf(2, 2).fieldOf("offset").orElse(List.of(0., 0.)).forGetter(Layer::offset),
		Codec.DOUBLE.listOf(2, 2).fieldOf("velocity").orElse(List.of(0., 0.)).forGetter(Layer::velocity),
		Codec.either(TextureMap.CODEC, Codec.FLOAT.listOf(4, 4)).fieldOf("color").orElse(Either.right(List.of(1f, 1f, 1f, 1f))).forGetter(Layer::color),
		Codec.either(TextureMap.CODEC, Codec.FLOAT).fieldOf("thickness").orElse(Either.right(0f)).forGetter(Layer::thickness),
		Codec.either(TextureMap.CODEC, Codec.FLOAT).fieldOf("coverage").orElse(Either.right(1f)).forGetter(Layer::coverage)
	).apply(i, Layer::new));

	/**
	 * A bundle of options that tells which texture map to use and how to read it. The texture is a resource location;
	 * scale, offset and velocity control where it is sampled.
	 */
	public record TextureMap(ResourceLocation texture, List<Float> multiply, float add, double scale, List<Double> offset, List<Double> velocity) {
		/**
		 * Only texture and multiply are required. With the defaults the map is sampled one texel
		 * per block, does not move, and adds nothing.
		 */
		public static final Codec<TextureMap> CODEC = RecordCodecBuilder.create(i -> i.group(
			ResourceLocation.CODEC.fieldOf("texture").forGetter(TextureMap::texture),
			Codec.FLOAT.listOf(4, 4).fieldOf("multiply").forGetter(TextureMap::multiply),
			Codec.FLOAT.fieldOf("add").orElse(0f).forGetter(TextureMap::add),
			Codec.DOUBLE.fieldOf("scale").orElse(1.).forGetter(TextureMap::scale),
			Codec.DOUBLE.listOf(2, 2).fieldOf("offset").orElse(List.of(0., 0.)).forGetter(TextureMap::offset),
			Codec.DOUBLE.listOf(2, 2).fieldOf("velocity").orElse(List.of(0., 0.)).forGetter(TextureMap::velocity)
		).apply(i, TextureMap::new));

		/**
		 * Used to get the RGBA values of a texture map.
		 *
		 * @param x Global X coordinate.
		 * @param z Global Z coordinate.
		 * @param t Time, multiplied by the velocity.
		 * @return An array containing the RGBA as integer values from 0 to 255, or null if the texture is not loaded.
		 */
		private int[] getChannels(int x, int z, double t) {
			// This is empty both for a texture that was never registered with the manager and for
			// one that failed to load.
			var data = CloudLayers.mapManager.get(texture());
			if (data.isEmpty()) { return null; }
			// Math.floor before the cast makes negative positions round down, not toward zero. For
			// example, x=10, offset 2, velocity 0.5, t=4, scale 4 gives (10+2+2)/4 = 3.5, so u=3.
			// With x=-1 and scale 1, u=-1, which MapManager wraps.
			int u = (int)Math.floor((x + offset.getFirst() + velocity.getFirst() * t) / scale);
			int v = (int)Math.floor((z + offset.getLast() + velocity.getLast() * t) / scale);
			return data.get().get(u, v);
		}

		/**
		 * Get the value of the pixel at a specified location in the texture.
		 *
		 * @param x Global X coordinate.
		 * @param z Global Z coordinate.
		 * @param t Time, multiplied by the velocity.
		 * @return The channels weighted by multiply, plus add; 0 if the texture is not loaded.
		 */
		private float getValue(int x, int z, double t) {
			// An unloaded texture reads as 0 here, but as opaque white in getRGBA.
			int[] channels = getChannels(x, z, t);
			if (channels == null) { return 0; }

			// Weighted sum of the channels plus the constant offset.
			return add() +
				channels[0] / 255f * multiply().get(0) +
				channels[1] / 255f * multiply().get(1) +
				channels[2] / 255f * multiply().get(2) +
				channels[3] / 255f * multiply().get(3);
		}

		/**
		 * Get the RGBA value of the pixel at a specified location in the texture.
		 * 
		 * @param x Global X coordinate.
		 * @param z Global Z coordinate.
		 * @param t Time, multiplied by the velocity.
		 * @return A list containing the RGBA as float values, each channel scaled by multiply.
		 */
		private List<Float> getRGBA(int x, int z, double t) {
			int[] channels = getChannels(x, z, t);
			// Without a loaded texture the color falls back to opaque white, matching the default
			// constant color.
			if (channels == null) { return List.of(1f, 1f, 1f, 1f); }

			// Unlike getValue, add is not applied to colors.
			return List.of(
				channels[0] / 255f * multiply().get(0),
				channels[1] / 255f * multiply().get(1),
				channels[2] / 255f * multiply().get(2),
				channels[3] / 255f * multiply().get(3)
			);
		}
	}

	/**
	 * Get a list of the color, thickness and coverage texture maps referenced by this layer. Useful for loading them.
	 *
	 * @return A list of Resource Locations relevant to this layer.
	 */
	public List<ResourceLocation> getTextureMaps() {
		List<ResourceLocation> maps = new ArrayList<>();
		// The same texture may be added twice; MapManager keys by location, so duplicates
		// collapse.
		if (color().left().isPresent()) { maps.add(color().left().get().texture); }
		if (thickness().left().isPresent()) { maps.add(thickness().left().get().texture); }
		if (coverage().left().isPresent()) { maps.add(coverage().left().get().texture); }
		return maps;
	}

	/**
	 * @return True if using "Fast" mode, i.e. the thickness is a fixed value no greater than zero.
	 */
	public boolean isFast() {
		// Negative and NaN thickness also count as fast. A thickness read from a texture map is
		// never fast.
		return thickness().right().isPresent() && !(thickness().right().get() > 0);
	}

	/**
	 * Get the value for this layer, either a constant value or read from a texture map.
	 *
	 * @param option The constant value or texture map.
	 * @param x The global x position to sample, used only for texture maps.
	 * @param z The global z position to sample, used only for texture maps.
	 * @param t The time applied to the velocity, used only for texture maps.
	 * @return The constant value, or the value read from the texture map.
	 */
	public static float getValue(Either<TextureMap, Float> option, int x, int z, double t) {
		// The constant side is returned directly, without sampling.
		if (option.right().isPresent()) { return option.right().get(); }
		if (option.left().isPresent()) { return option.left().get().getValue(x, z, t); }
		return 0f;
	}

	/**
	 * Get the color for this layer, either a constant value or read from a texture map.
	 *
	 * @param option The constant color or texture map.
	 * @param x The global x position to sample, used only for texture maps.
	 * @param z The global z position to sample, used only for texture maps.
	 * @param t The time applied to the velocity, used only for texture maps.
	 * @return RGBA values as a list of four floats.
	 */
	public static List<Float> getRGBA(Either<TextureMap, List<Float>> option, int x, int z, double t) {
		// The constant list is returned as stored, so callers share it.
		if (option.right().isPresent()) { return option.right().get(); }
		if (option.left().isPresent()) { return option.left().get().getRGBA(x, z, t); }
		return List.of(1f, 1f, 1f, 1f);
	}
}
