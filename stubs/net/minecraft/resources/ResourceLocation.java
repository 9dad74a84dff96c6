// Stands in for Minecraft's ResourceLocation: a namespace and a path, written "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public record ResourceLocation(String namespace, String path) {
	public static final Codec<ResourceLocation> CODEC = (ops, input) -> input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
		? DataResult.success(parse(input.getAsString())) : DataResult.error(() -> "Not a resource location: " + input);

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

	public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

	/**
	 * Unlike Minecraft, which throws on invalid characters, this stub's parse accepts any text
	 * without checking it.
	 */
	public static ResourceLocation parse(String location) {
		final int colon = location.indexOf(':');
		return colon < 0 ? withDefaultNamespace(location) : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
	}

	public String getNamespace() { return namespace; }

	public String getPath() { return path; }

	@Override
	public String toString() { return namespace + ":" + path; }
}
