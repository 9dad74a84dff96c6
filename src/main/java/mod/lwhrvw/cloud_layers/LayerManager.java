/*
 * Keeps the cloud layers read from resource packs and from the config, and each dimension's
 * ordered list of conditions that decide when a layer shows. reload empties and refills both maps,
 * then has MapManager collect and load the textures of every held layer. getLayers filters one
 * dimension's list by the world's weather and time of day. Both maps are shared state that only
 * reload replaces, so getLayers answers from whatever the last reload left.
 */
package mod.lwhrvw.cloud_layers;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Holds the layers, and for each dimension the list of conditions under which they show.
 */
public class LayerManager {
	/**
	 * Layers by ID. Conditions refer to layers by these IDs, and getLayers drops any condition
	 * whose layer is not here.
	 */
	private final Map<ResourceLocation, Layer> layers = new HashMap<>();
	/**
	 * Each dimension's condition list, kept in file order; that order becomes the order of the map
	 * that getLayers returns.
	 */
	private final Map<ResourceLocation, List<Conditions>> dimensions = new HashMap<>();

	/**
	 * Names a layer and when it shows. An absent weather or time does not restrict it.
	 */
	public record Conditions(ResourceLocation layer, Optional<Weather> weather, Optional<Time> time) {
		/** "layer" is required; "weather" and "time" are optional. */
		public static final Codec<Conditions> CODEC = RecordCodecBuilder.create(i -> i.group(
			ResourceLocation.CODEC.fieldOf("layer").forGetter(Conditions::layer),
			Weather.CODEC.optionalFieldOf("weather").forGetter(Conditions::weather),
			Time.CODEC.optionalFieldOf("time").forGetter(Conditions::time)
		).apply(i, Conditions::new));

		private boolean test(boolean raining, boolean thundering, long dayTime) {
			// One weather flag is picked by precedence: thunder over rain over clear. For example,
			// raining and thundering with weather {clear: false, rain: false, storm: true} gives
			// true. An absent weather or time passes.
			return weather.map(w -> thundering ? w.storm() : raining ? w.rain() : w.clear()).orElse(true) && time.map(t -> t.test(dayTime)).orElse(true);
		}
	}

	/**
	 * The weathers in which a layer shows.
	 */
	public record Weather(boolean clear, boolean rain, boolean storm) {
		/** "clear", "rain" and "storm" are all required. */
		public static final Codec<Weather> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.BOOL.fieldOf("clear").forGetter(Weather::clear),
			Codec.BOOL.fieldOf("rain").forGetter(Weather::rain),
			Codec.BOOL.fieldOf("storm").forGetter(Weather::storm)
		).apply(i, Weather::new));
	}

	/**
	 * The times of day, from start to end inclusive, in which a layer shows. It wraps past midnight when start is
	 * greater than end.
	 */
	public record Time(int start, int end) {
		/** "start" and "end" are both required, in ticks. */
		public static final Codec<Time> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("start").forGetter(Time::start),
			Codec.INT.fieldOf("end").forGetter(Time::end)
		).apply(i, Time::new));

		private boolean test(long dayTime) {
			// floorMod keeps the result in 0 to 23999 even for negative input: 24500 becomes 500
			// and -500 becomes 23500.
			final long time = Math.floorMod(dayTime, 24000);
			// With start 22000 and end 1000 the window wraps past midnight. 23000 passes through
			// start <= time and 500 through time <= end, but 13000 fails both. With start equal to
			// end, only that one tick passes.
			return start <= end ? start <= time && time <= end : start <= time || time <= end;
		}
	}

	/**
	 * Replace the held layers with those of the resource packs and, when used, the config's, then load their texture
	 * maps. This is <em>fully blocking</em>.
	 */
	public void reload(ResourceManager manager) {
		// Both maps are emptied first, so layers and dimensions from a pack that was removed do
		// not survive the reload.
		layers.clear();
		dimensions.clear();
		read(manager, "layers", Layer.CODEC, layers);
		read(manager, "dimensions", Conditions.CODEC.listOf(), dimensions);
		// Config entries are put after the pack files, so a config layer or dimension with the
		// same ID replaces the pack's. A dimension's list is replaced whole, not merged.
		if (CloudLayers.config.useCustomConditions()) {
			layers.putAll(CloudLayers.config.getCustomLayers());
			dimensions.putAll(CloudLayers.config.getCustomConditions());
		}
		// The texture maps are reset, then rebuilt from exactly the layers held now, then all
		// loaded from the same manager.
		CloudLayers.mapManager.clearTextureMaps();
		layers.values().forEach(layer -> CloudLayers.mapManager.addTextureMaps(layer.getTextureMaps()));
		CloudLayers.mapManager.loadTextureMaps(manager);
	}

	// Reads each cloud_layers/<folder>/<name>.json as <namespace>:<name>, logging and skipping a file that fails.
	private static <T> void read(ResourceManager manager, String folder, Codec<T> codec, Map<ResourceLocation, T> into) {
		// The prefix is reused below: its length plus one also skips the slash that follows the
		// folder.
		final String prefix = "cloud_layers/" + folder;
		manager.listResources(prefix, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
			final String path = file.getPath();
			try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
				final T value = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
				// The path is trimmed of the prefix and slash at the front and of ".json" at the
				// back, so test:cloud_layers/layers/stormy.json becomes test:stormy. When two
				// files give the same ID, the one read last wins.
				into.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length() + 1, path.length() - 5)), value);
			} catch (IOException | JsonParseException | IllegalStateException exception) {
				// getOrThrow turns a codec failure into IllegalStateException, so a file with
				// wrong content is logged and skipped just like one that cannot be read, and the
				// other files still load.
				CloudLayers.LOG.error("Skipped {}: {}", file, exception.getMessage());
			}
		});
	}

	/**
	 * Get the layers that show in a dimension, such as minecraft:overworld, for the world's weather and day time.
	 *
	 * @return The layers whose conditions hold, by ID, in the order of the dimension's list.
	 */
	public Map<ResourceLocation, Layer> getLayers(ResourceLocation dimension, boolean raining, boolean thundering, long dayTime) {
		// A dimension with no list gives an empty map. When one layer passes through several
		// conditions, the first keeps its place and the later ones are dropped by the merge
		// function. LinkedHashMap keeps the order of the list.
		return dimensions.getOrDefault(dimension, List.of()).stream()
			.filter(conditions -> layers.containsKey(conditions.layer()) && conditions.test(raining, thundering, dayTime))
			.collect(Collectors.toMap(Conditions::layer, conditions -> layers.get(conditions.layer()), (first, second) -> first, LinkedHashMap::new));
	}
}
