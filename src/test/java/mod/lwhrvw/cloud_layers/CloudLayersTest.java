/*
 * Tests the mod end to end against the stub game. The tests cover decoding layers from JSON,
 * sampling texture maps over time with wrap-around, writing and reading the config file, and
 * picking pack layers by weather and time. All the tests share the static managers in CloudLayers
 * and the config file in the working directory. So start deletes or rewrites that file before each
 * game start, and every reload replaces the held layers.
 */
package mod.lwhrvw.cloud_layers;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.JsonOps;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudLayersTest {
	/**
	 * This is the path the serializer uses for the config named cloud-layers, relative to the
	 * working directory.
	 */
	static final Path CONFIG = Path.of("config/cloud-layers.json");
	/**
	 * JUnit gives each test a new empty folder, which is used as a resource pack.
	 */
	@TempDir
	Path pack;

	/**
	 * On failure this throws IllegalStateException whose message starts with the failing field's
	 * name, which MapCodec adds.
	 */
	static Layer decode(String json) { return Layer.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow(); }

	/**
	 * Every query in these tests is for minecraft:overworld.
	 */
	static Map<ResourceLocation, Layer> shown(boolean raining, boolean thundering, long dayTime) {
		return CloudLayers.layerManager.getLayers(ResourceLocation.withDefaultNamespace("overworld"), raining, thundering, dayTime);
	}

	/**
	 * The keys are copied to a list so their order can be asserted, since getLayers keeps the
	 * order of the dimension's list.
	 */
	static List<ResourceLocation> ids(boolean raining, boolean thundering, long dayTime) { return List.copyOf(shown(raining, thundering, dayTime).keySet()); }

	// Starts the game on a config file that holds the JSON, or on none.
	static void start(String config) throws Exception {
		// The old file is deleted first, so a null config starts from defaults, which the
		// serializer then writes out.
		Files.deleteIfExists(CONFIG);
		if (config != null) { Files.writeString(CONFIG, config); }
		Main.start();
	}

	Path write(String path, String text) throws Exception {
		Files.createDirectories(pack.resolve(path).getParent());
		return Files.writeString(pack.resolve(path), text);
	}

	// A 2x2 test:t.png, ARGB row by row.
	void png(int... argb) throws Exception {
		final BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		// With offset 0 and scan width 2, argb[0] goes to (0, 0), argb[1] to (1, 0), argb[2] to
		// (0, 1) and argb[3] to (1, 1).
		image.setRGB(0, 0, 2, 2, argb, 0, 2);
		// write makes the folders and an empty file, and ImageIO then overwrites that file with
		// the PNG.
		ImageIO.write(image, "png", write("assets/test/t.png", "").toFile());
	}

	@Test
	void decodesLayers() {
		// Only the height is given, so every other field takes its default.
		assertEquals(new Layer(9, false, 12, List.of(0., 0.), List.of(0., 0.), Either.right(List.of(1f, 1f, 1f, 1f)), Either.right(0f), Either.right(1f)),
			decode("{'height': 9}"));
		final Layer.TextureMap map = new Layer.TextureMap(ResourceLocation.withDefaultNamespace("t"), List.of(0f, 0f, 0f, 1f), 2, 8, List.of(5., 6.), List.of(7., 8.));
		assertEquals(new Layer(1.5, true, 4, List.of(1., 2.), List.of(3., 4.), Either.left(map), Either.left(map), Either.right(.5f)), decode(("{'height': 1.5, "
			+ "'skybox_mode': true, 'scale': 4, 'offset': [1, 2], 'velocity': [3, 4], 'coverage': 0.5, 'color': %1$s, 'thickness': %1$s}")
			.formatted("{'texture': 't', 'multiply': [0, 0, 0, 1], 'add': 2, 'scale': 8, 'offset': [5, 6], 'velocity': [7, 8]}")));
		// A three-element offset fails to decode, and the error names the field "offset".
		assertTrue(assertThrows(IllegalStateException.class, () -> decode("{'height': 1, 'offset': [1, 2, 3]}")).getMessage().contains("offset"));
		// An empty object lacks the required height.
		assertTrue(assertThrows(IllegalStateException.class, () -> decode("{}")).getMessage().contains("height"));
	}

	@Test
	void samplesTexturesAndWraps() throws Exception {
		png(0xff0a141e, 0x80ff0000, 0xff330000, 0xff660000);
		CloudLayers.mapManager.addTextureMap(ResourceLocation.parse("test:t.png"));
		// This texture is not in the pack. Loading must still go on, and the last two assertions
		// expect maps built on it to read 0 as a value and white as a colour.
		CloudLayers.mapManager.addTextureMap(ResourceLocation.parse("test:missing.png"));
		CloudLayers.mapManager.loadTextureMaps(new ResourceManager(List.of(pack)));
		final String map = "{'texture': 'test:t.png', 'scale': 2, 'offset': [1, 0], 'velocity': [0.5, 0], 'multiply': ";
		final Layer layer = decode("{'height': 0, 'color': " + map + "[1, 1, 1, 1]}, 'thickness': " + map + "[1, 0, 0, 0], 'add': 0.5},"
			+ "'coverage': {'texture': 'test:missing.png', 'multiply': [1, 1, 1, 1]}}");
		// At t = 2, (x + 2) / 2 and z / 2 round down, then wrap: (-4, -1) reads (1, 1), (2, 0) reads (0, 0).
		assertEquals(List.of(1f, 0f, 0f, 128 / 255f), Layer.getRGBA(layer.color(), 0, 0, 2));
		// (-4 + 2) / 2 = -1, and -1 / 2 floors to -1; both wrap to 1, so the sample is (1, 1). Its
		// red byte 0x66 is 102, and the add of 0.5 is summed with it.
		assertEquals(.5f + 102 / 255f, Layer.getValue(layer.thickness(), -4, -1, 2));
		// (2 + 2) / 2 = 2 wraps to 0, so the sample is (0, 0), whose red byte is 0x0a, that is 10.
		assertEquals(.5f + 10 / 255f, Layer.getValue(layer.thickness(), 2, 0, 2));
		assertEquals(0f, Layer.getValue(layer.coverage(), 0, 0, 0));
		assertEquals(List.of(1f, 1f, 1f, 1f), Layer.getRGBA(Either.left(layer.coverage().left().orElseThrow()), 0, 0, 0));
	}

	@Test
	void startWritesTheConfigThenCustomLayersReplaceTheOverworldList() throws Exception {
		// With no config file, the defaults are written out, and they hold two layers.
		start(null);
		assertEquals(2, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonArray("layers").size());
		// In the Turkish locale, lower-casing "I" gives a dotless i, so the ID must come out the
		// same whatever the default locale is.
		Locale.setDefault(Locale.forLanguageTag("tr"));
		start("""
			{"useCustomLayers": true, "layers": [{"name": "BIG Layer!", "height": 100, "movement": {"speed": 80, "direction": "NORTH"},
			"appearance": {"thickness": -6, "color": 3368652, "opacity": 60, "texture": "OLD"}}]}""");
		// Only the mod's own resources are loaded, so the config's list is the overworld's whole
		// list.
		Main.reload(List.of());
		// "BIG Layer!" is lower-cased and its space and "!" become underscores, under the config/
		// path.
		final ResourceLocation id = CloudLayers.withCLNamespace("config/big_layer_");
		assertEquals(List.of(id), ids(false, false, 0));
		final Layer layer = shown(false, false, 0).get(id);
		assertEquals(94, layer.height());
		assertEquals(List.of(0., -.48), layer.velocity());
		// old_clouds.png is loaded: white times the config's colour and alpha.
		assertEquals(List.of(0x33 / 255f, 0x66 / 255f, 0xcc / 255f, (float)Math.sqrt(.6f)), Layer.getRGBA(layer.color(), 0, 0, 0));
		Main.reload(List.of());
		// A second reload must give the same offset, so a layer from the config keeps its place
		// across reloads.
		assertEquals(layer.offset(), shown(false, false, 0).get(id).offset());

		// Two layers named A map to the same ID, so only one shows.
		start("{\"useCustomLayers\": true, \"layers\": [{\"name\": \"A\"}, {\"name\": \"A\"}]}");
		Main.reload(List.of());
		assertEquals(List.of(CloudLayers.withCLNamespace("config/a")), ids(false, false, 0));
	}

	@Test
	void packLayersShowByWeatherAndTime() throws Exception {
		start(null);
		png(0xff336699, 0, 0, 0);
		write("assets/test/cloud_layers/layers/colored.json", "{\"height\": 1, \"color\": {\"texture\": \"cloud_layers:textures/new_clouds.png\", \"multiply\": [1, 1, 1, 0.5]}}");
		write("assets/test/cloud_layers/layers/stormy.json", "{\"height\": 2, \"coverage\": {\"texture\": \"test:t.png\", \"multiply\": [0, 0, 1, 0]}}");
		// A string height fails to decode. The file is logged and skipped, and the condition
		// naming test:broken is then dropped.
		write("assets/test/cloud_layers/layers/broken.json", "{\"height\": \"high\"}");
		// The file sits under the minecraft namespace so that its dimension ID is
		// minecraft:overworld.
		write("assets/minecraft/cloud_layers/dimensions/overworld.json", """
			[{"layer": "test:colored", "time": {"start": 0, "end": 12000}}, {"layer": "test:broken"},
			{"layer": "test:stormy", "weather": {"clear": false, "rain": false, "storm": true}, "time": {"start": 22000, "end": 1000}}]""");
		// The pack folder is read after the mod's own resources.
		Main.reload(List.of(pack));
		final ResourceLocation colored = ResourceLocation.parse("test:colored"), stormy = ResourceLocation.parse("test:stormy");
		// Clear at 500 and rain at 500 show only colored, because stormy needs storm. Storm at
		// 23000 is outside colored's 0 to 12000 but inside stormy's wrapped window. Storm at 24500
		// wraps to 500 and shows both. Storm at 13000 shows neither.
		assertEquals(List.of(List.of(colored), List.of(colored), List.of(stormy), List.of(colored, stormy), List.of()),
			List.of(ids(false, false, 500), ids(true, false, 500), ids(true, true, 23000), ids(true, true, 24500), ids(true, true, 13000)));
		final Map<ResourceLocation, Layer> layers = shown(true, true, 500);
		assertEquals(List.of(1f, 1f, 1f, .5f), Layer.getRGBA(layers.get(colored).color(), 0, 0, 0));
		// Pixel (0, 0) is 0xff336699, and the multiply keeps only its blue byte, 0x99.
		assertEquals(0x99 / 255f, Layer.getValue(layers.get(stormy).coverage(), 0, 0, 0));
	}

	@Test
	void modMenuGivesTheConfigScreen() throws Exception {
		final Screen parent = new Screen("parent", null);
		// This builds the first class listed under modmenu in fabric.mod.json.
		final Screen screen = Main.entrypoints("modmenu", ModMenuApi.class).getFirst().getModConfigScreenFactory().create(parent);
		assertEquals(new Screen("text.autoconfig.cloud-layers.title", parent), screen);
		// The title key must be present in the English language file.
		assertTrue(JsonParser.parseReader(new InputStreamReader(CloudLayers.class.getResourceAsStream("/assets/cloud_layers/lang/en_us.json")))
			.getAsJsonObject().has(screen.title()));
	}
}
