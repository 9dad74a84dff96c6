// Stands in for Minecraft's ResourceManager: reads folders laid out like resource packs, <pack>/assets/<namespace>/<path>,
// a later pack overriding an earlier one.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * open searches packs last to first and throws FileNotFoundException if none holds the file, while
 * listResources walks packs in order, so a later pack's entry replaces an earlier one's under the
 * same ID.
 */
public record ResourceManager(List<Path> packs) {
	public InputStream open(ResourceLocation location) throws IOException {
		for (Path pack : packs.reversed()) {
			final Path file = pack.resolve("assets").resolve(location.getNamespace()).resolve(location.getPath());
			if (Files.isRegularFile(file)) { return Files.newInputStream(file); }
		}
		throw new FileNotFoundException(location.toString());
	}

	public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
		final Map<ResourceLocation, Resource> found = new HashMap<>();
		for (Path pack : packs) {
			try (Stream<Path> files = Files.walk(pack)) {
				files.filter(Files::isRegularFile).forEach(file -> {
					final String[] parts = pack.relativize(file).toString().split("/", 3);
					if (parts.length < 3 || !parts[0].equals("assets") || !parts[2].startsWith(folder + "/")) { return; }
					final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[2]);
					if (filter.test(id)) { found.put(id, () -> Files.newInputStream(file)); }
				});
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		}
		return found;
	}
}
