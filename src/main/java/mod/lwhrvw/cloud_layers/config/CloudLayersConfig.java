/*
 * Holds the user settings edited through AutoConfig annotations and serves them through the
 * ICloudLayersConfig getters. Each ConfigurableLayer groups an Appearance, a Movement and a
 * Conditions block. genLayer turns these into a Layer record, and genConditions turns them into
 * LayerManager.Conditions. getCustomLayers and getCustomConditions both key their entries by
 * genID, so a layer and its conditions share one ResourceLocation.
 */
package mod.lwhrvw.cloud_layers.config;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import mod.lwhrvw.cloud_layers.CloudLayers;
import mod.lwhrvw.cloud_layers.ICloudLayersConfig;
import mod.lwhrvw.cloud_layers.Layer;
import mod.lwhrvw.cloud_layers.LayerManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

@Config(name = "cloud-layers")
public class CloudLayersConfig implements ConfigData, ICloudLayersConfig{
	public boolean enableMod = true;

	@ConfigEntry.BoundedDiscrete(min = -256, max = 256)
	@ConfigEntry.Gui.Tooltip
	public int heightOffset = 0;

	@ConfigEntry.Gui.Tooltip
	public boolean useWorldOffset = false;

	@ConfigEntry.Gui.Tooltip
	public boolean useWorldTime = true;

	@ConfigEntry.Gui.Tooltip
	@ConfigEntry.BoundedDiscrete(min = 0, max = 64)
	public int renderDistance = 0;

	public boolean useVanillaFog = false;

	// Customizable Layers
	@ConfigEntry.Category("custom_layers")
	@ConfigEntry.Gui.Tooltip
	public boolean useCustomLayers = false;

	/**
	 * The default layers use fixed seeds, 11 and 12, so their sampled offsets come out the same on
	 * every run.
	 */
	@ConfigEntry.Category("custom_layers")
	public List<ConfigurableLayer> layers = List.of(
		new ConfigurableLayer("Lower", 11, 160,
			new Appearance(4, 12, 0xffffff, 80, Appearance.ColorMap.NEW),
			new Movement(100, Direction.WEST, false),
			new Conditions()
		),

		new ConfigurableLayer("Upper", 12, 256,
			new Appearance(0, 8, 0xffffff, 60, Appearance.ColorMap.OLD),
			new Movement(80, Direction.NORTH, false),
			new Conditions()
		)
	);

	public static class Appearance {
		@ConfigEntry.Gui.Tooltip
		public int thickness;

		@ConfigEntry.BoundedDiscrete(min = 1, max = 64)
		public int scale;

		@ConfigEntry.ColorPicker
		public int color;

		@ConfigEntry.BoundedDiscrete(min = 0, max = 100)
		public int opacity;

		@ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
		public ColorMap texture;

		public enum ColorMap {
			DEFAULT, NEW, OLD, OVERCAST
		}

		public Appearance(int thickness, int scale, int color, int opacity, ColorMap texture) {
			this.thickness = thickness;
			this.scale = scale;
			this.color = color;
			this.opacity = opacity;
			this.texture = texture;
		}

		public Appearance() {
			this(4, 12, 0xffffff, 80, ColorMap.DEFAULT);
		}

		/**
		 * OVERCAST and DEFAULT both take the default branch and return the vanilla clouds texture.
		 * genLayer never reads this method for OVERCAST, because that case gets a constant color.
		 */
		public ResourceLocation getColorMap() {
			return switch (texture) {
				case NEW -> CloudLayers.withCLNamespace("textures/new_clouds.png");
				case OLD -> CloudLayers.withCLNamespace("textures/old_clouds.png");
				default -> ResourceLocation.withDefaultNamespace("textures/environment/clouds.png");
			};
		}
	}

	public static class Movement {
		public int speed;
		@ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
		public Direction direction;
		@ConfigEntry.Gui.Tooltip
		public boolean skyboxMode;

		public Movement(int speed, Direction direction, boolean skyboxMode) {
			this.speed = speed;
			this.direction = direction;
			this.skyboxMode = skyboxMode;
		}

		public Movement() {
			this(100, Direction.WEST, false);
		}

		/**
		 * speed is a percentage of 0.6. For example, speed 100 gives 0.6 and speed 80 NORTH gives
		 * {0, -0.48}. WEST is handled by the default branch, so it yields negative X.
		 */
		public double[] getVelocity() {
			final double actualSpeed = 0.6 * speed * 0.01;
			return switch (direction) {
				case EAST -> new double[]{actualSpeed, 0.};
				case SOUTH -> new double[]{0., actualSpeed};
				case NORTH -> new double[]{0., -actualSpeed};
				default -> new double[]{-actualSpeed, 0.};
			};
		}
	}

	public enum Direction {
		EAST, SOUTH, WEST, NORTH
	}

	public static class Conditions {
		public boolean clearWeather;
		public boolean rainyWeather;
		public boolean stormyWeather;
		@ConfigEntry.BoundedDiscrete(min = 0, max = 24000)
		public int startTime;
		@ConfigEntry.BoundedDiscrete(min = 0, max = 24000)
		public int endTime;

		public Conditions() {
			this(true, true, true, 0, 24000);
		}

		public Conditions(boolean clear, boolean rain, boolean storm, int start, int end) {
			this.clearWeather = clear;
			this.rainyWeather = rain;
			this.stormyWeather = storm;
			this.startTime = start;
			this.endTime = end;
		}
	}

	public static class ConfigurableLayer {
		@ConfigEntry.Gui.Tooltip
		public String name;

		/**
		 * The seed is hidden from the GUI. It fixes the layer's random offset and also supplies
		 * the ID for unnamed layers, so changing it moves the clouds and may change the ID.
		 */
		@ConfigEntry.Gui.Excluded
		public long seed;

		public int height;

		@ConfigEntry.Gui.CollapsibleObject
		@ConfigEntry.Gui.Tooltip
		public Appearance appearance;

		@ConfigEntry.Gui.CollapsibleObject
		@ConfigEntry.Gui.Tooltip
		public Movement movement;

		@ConfigEntry.Gui.CollapsibleObject
		@ConfigEntry.Gui.Tooltip
		public Conditions conditions;

		public ConfigurableLayer(String name, long seed, int height, Appearance appearance, Movement movement, Conditions conditions) {
			this.name = name;
			this.seed = seed;
			this.height = height;
			this.appearance = appearance;
			this.movement = movement;
			this.conditions = conditions;
		}

		public ConfigurableLayer() {
			// The no-arg constructor gives each new GUI entry its own random seed, an empty name
			// and height 192.
			this("", new Random().nextLong(), 192, new Appearance(), new Movement(), new Conditions());
		}

		public ResourceLocation genID() {
			// A name such as "Lower Clouds!" becomes "config/lower_clouds_". Names equal after
			// lowercasing and replacing characters invalid in an ID with '_' yield the same ID.
			if (name.isEmpty()) { return CloudLayers.withCLNamespace("config/layer_" + seed); }
			final String id = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
			return CloudLayers.withCLNamespace("config/" + id);
		}

		/**
		 * Example with color 0xffffff and opacity 80: the channels become 1, 1, 1, alpha is 0.8,
		 * and the stored fourth component is sqrt(0.8) ≈ 0.894.
		 */
		public Layer genLayer() {
			final Random random = new Random(seed);
			final float red = ((appearance.color >> 16) & 0xff) / 255f;
			final float green = ((appearance.color >> 8) & 0xff) / 255f;
			final float blue = ((appearance.color) & 0xff) / 255f;
			final float alpha = appearance.opacity / 100f;
			final List<Float> color = List.of(red, green, blue, Mth.sqrt(alpha));

			// Random(seed) is created anew on each call, so repeated genLayer calls give the same
			// offsets. nextInt(-5000, 5000) returns values from -5000 to 4999.
			final double offsetX = random.nextInt(-5000, 5000);
			final double offsetZ = random.nextInt(-5000, 5000);
			final double[] velocity = movement.getVelocity();

			// A negative thickness lowers the layer by its magnitude and uses the absolute value
			// as the thickness. For example, height 160 with thickness -4 becomes height 156 with
			// thickness 4. A thickness of 0 gives a fixed 0f, which Layer.isFast treats as fast
			// mode. For texture maps, multiply is set to the picked color, so each texel channel
			// is scaled by that color and by the square-rooted opacity. Coverage is always a fixed
			// 1.
			return new Layer(
				height + Math.min(0, appearance.thickness),
				movement.skyboxMode,
				appearance.scale,
				List.of(offsetX, offsetZ),
				List.of(velocity[0], velocity[1]),
				appearance.texture == Appearance.ColorMap.OVERCAST ? Either.right(color) : Either.left(new Layer.TextureMap(appearance.getColorMap(), color,
					0f, 1.,
					List.of(0., 0.),
					List.of(0., 0.)
				)),
				Either.right((float)Math.abs(appearance.thickness)),
				Either.right(1f)
			);
		}

		/**
		 * Weather and time are always present as Optionals here, and genID gives the same key that
		 * getCustomLayers uses for this layer.
		 */
		public LayerManager.Conditions genConditions() {
			return new LayerManager.Conditions(
				genID(),
				Optional.of(new LayerManager.Weather(conditions.clearWeather, conditions.rainyWeather, conditions.stormyWeather)),
				Optional.of(new LayerManager.Time(conditions.startTime, conditions.endTime))
			);
		}
	}


	// Getter methods for the interface.
	@Override
	public boolean isModEnabled() {
		return enableMod;
	}

	@Override
	public int getHeightOffset() {
		return heightOffset;
	}

	@Override
	public boolean useWorldOffset() {
		return useWorldOffset;
	}

	@Override
	public boolean useWorldTime() {
		return useWorldTime;
	}

	@Override
	public int getCloudRenderDistance() {
		return renderDistance;
	}

	@Override
	public boolean useVanillaFog() {
		return useVanillaFog;
	}

	@Override
	public Map<ResourceLocation, Layer> getCustomLayers() {
		// If two layers produce the same ID, the first one is kept.
		return layers.stream().collect(Collectors.toMap(
			ConfigurableLayer::genID,
			ConfigurableLayer::genLayer,
			(first, second) -> first
		));
	}

	@Override
	public Map<ResourceLocation, List<LayerManager.Conditions>> getCustomConditions() {
		// Every configured layer's conditions go under the overworld ID only. Layers whose IDs
		// collide still each contribute an entry here, even though getCustomLayers keeps just the
		// first.
		List<LayerManager.Conditions> overworld = layers.stream().map(ConfigurableLayer::genConditions).toList();
		return Map.of(
			ResourceLocation.withDefaultNamespace("overworld"), overworld
		);
	}

	@Override
	public boolean useCustomConditions() {
		return useCustomLayers;
	}
}
