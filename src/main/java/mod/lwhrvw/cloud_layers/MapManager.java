package mod.lwhrvw.cloud_layers;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

/**
 * Manages texture map data. This is where it is stored.
 */
public class MapManager {

	/**
	 * Import a color texture map and store the RGBA as separate arrays for fast lookup.
	 */
	public static class LoadedTextureMap {
		/**
		 * Pixels are stored row by row: index = x + y * width.
		 */
		int width, height;
		int[] reds;
		int[] greens;
		int[] blues;
		int[] alphas;

		public LoadedTextureMap(ResourceManager resourceManager, ResourceLocation textureId) throws IOException {
			// Both the stream and the native image are closed even if reading fails. Only the
			// copied int arrays outlive this constructor.
			try (
				InputStream inputStream = resourceManager.open(textureId);
				NativeImage texture = NativeImage.read(inputStream)
			) {
				width = texture.getWidth();
				height = texture.getHeight();
				reds = new int[width * height];
				greens = new int[width * height];
				blues = new int[width * height];
				alphas = new int[width * height];

				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int index = x + (y * width);
						int color = texture.getPixelRGBA(x, y);
						// The packed pixel is split from the top byte down, each channel masked to
						// 0..255.
						reds[index] = (color >> 24) & 0xff;
						greens[index] = (color >> 16) & 0xff;
						blues[index] = (color >> 8) & 0xff;
						alphas[index] = color & 0xff;
					}
				}
			}
		}

		/**
		 * Returns an array of RGBA pixels at the desired location in the loaded texture. Fetches wrap around in a
		 * seamless fashion when the input is outside the map range.
		 * 
		 * @param x Horizontal cord, as an integer.
		 * @param y Vertical cord, as an integer.
		 * @return An array of four integers describing the color in RGBA format.
		 */
		public int[] get(int x, int y) {
			// This is a floor modulo, so any coordinate wraps into range. For example, x=-1 with
			// width 64 gives -1 - (-1)*64 = 63, and x=130 gives 2.
			x = x - Mth.floorDiv(x, width) * width;
			y = y - Mth.floorDiv(y, height) * height;
			int index = x + y * width;
			// A fresh array is returned on each call, so callers cannot alter the stored channels.
			return new int[]{reds[index], greens[index], blues[index], alphas[index]};
		}
	}

	// Texture maps by location; empty until loaded.
	private final HashMap<ResourceLocation, Optional<LoadedTextureMap>> textureMaps = new HashMap<>();

	/**
	 * Load a certain resource map and return the object for internal use.
	 * 
	 * @param resourceManager Use to read the resource.
	 * @param textureId The resource to open as a texture
	 * @return A (possibly empty) optional object containing the loaded texture.
	 */
	private Optional<LoadedTextureMap> loadTextureMap(ResourceManager resourceManager, ResourceLocation textureId) {
		// Only IOException is caught. A failed texture becomes an empty Optional, so lookups
		// behave as if it were not loaded.
		try {
			return Optional.of(new LoadedTextureMap(resourceManager, textureId));
		} catch (IOException exception) {
			CloudLayers.LOG.error("Failed to load cloud texture", exception);
			return Optional.empty();
		}
	}

	/**
	 * Removes all texture maps.
	 */
	public void clearTextureMaps() { textureMaps.clear(); }

	/**
	 * Add a texture ID to the map, for when it needs to be read. Be sure to call loadTextureMaps() before using it.
	 * 
	 * @param textureId The ResourceLocation identifier of the texture to be used.
	 */
	public void addTextureMap(ResourceLocation textureId) {
		// Re-adding a loaded texture resets it to empty until loadTextureMaps runs again.
		textureMaps.put(textureId, Optional.empty());
	}

	/**
	 * Add a list of texture map IDs.
	 * 
	 * @param textures The textures to add.
	 * @see addTextureMap
	 */
	public void addTextureMaps(Iterable<ResourceLocation> textures) {
		for (ResourceLocation texture : textures) {
			addTextureMap(texture);
		}
	}

	/**
	 * Read all the textures and store the data, then replace the empty optionals. This is <em>fully blocking</em>.
	 * 
	 * @param manager Used to read the textures.
	 */
	public void loadTextureMaps(ResourceManager manager) {
		// Replacing values for existing keys does not change the key set, so iterating keySet
		// while calling put is allowed. Every registered texture is re-read, including ones
		// already loaded.
		for (ResourceLocation textureId : textureMaps.keySet()) {
			textureMaps.put(textureId, loadTextureMap(manager, textureId));
		}
	}

	/**
	 * Return an instance of a loaded texture if it exists. Layer.getValue and Layer.getRGBA read through this.
	 * 
	 * @param textureId The texture to retrieve from the map.
	 * @return An optional object containing a LoadedTextureMap object that can be read.
	 */
	public Optional<LoadedTextureMap> get(ResourceLocation textureId) {
		// HashMap.get returns null, not an Optional, for unknown keys, so absence is checked
		// first.
		if (textureMaps.containsKey(textureId)) {
			return textureMaps.get(textureId);
		}
		return Optional.empty();
	}
}
