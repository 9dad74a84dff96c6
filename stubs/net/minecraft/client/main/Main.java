// Stands in for the game and Fabric Loader, for the example: starts the entrypoints of fabric.mod.json, reloads the
// mod's resources and the pack folders given, and prints the layers that show.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.lwhrvw.cloud_layers.CloudLayers;
import mod.lwhrvw.cloud_layers.Layer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public class Main {
	// Arguments: dimension, weather (clear, rain or storm), day time, x, z, pack folders.
	public static void main(String[] args) throws Exception {
		start();
		reload(Arrays.stream(args).skip(5).map(Path::of).toList());
		final long time = Long.parseLong(args[2]);
		final int x = Integer.parseInt(args[3]), z = Integer.parseInt(args[4]);
		CloudLayers.layerManager.getLayers(ResourceLocation.parse(args[0]), !args[1].equals("clear"), args[1].equals("storm"), time).forEach((id, layer) ->
			System.out.printf("%s: height %s, scale %s, fast %s, color %s, thickness %s, coverage %s%n", id, layer.height(), layer.scale(), layer.isFast(),
				Layer.getRGBA(layer.color(), x, z, time), Layer.getValue(layer.thickness(), x, z, time), Layer.getValue(layer.coverage(), x, z, time)));
	}

	/**
	 * Every call builds new entrypoint objects, so a second start runs onInitializeClient again,
	 * where the game initializes each mod once.
	 */
	public static void start() throws Exception { entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient); }

	public static void reload(List<Path> packs) throws Exception {
		final List<Path> all = new ArrayList<>(packs);
		all.addFirst(Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new ResourceManager(all));
	}

	public static <T> List<T> entrypoints(String key, Class<T> type) throws Exception {
		final List<T> found = new ArrayList<>();
		for (JsonElement name : JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")))
			.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(key)) {
			// Names are read only as class names; Fabric Loader also accepts method and field
			// references.
			found.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
		}
		return found;
	}
}
