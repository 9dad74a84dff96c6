package mod.lwhrvw.cloud_layers;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The settings that the mod reads. CloudLayersConfig gives them from the config file.
 */
public interface ICloudLayersConfig {
	/** @return True if the mod's clouds are drawn. */
	boolean isModEnabled();

	/** @return The blocks added to the height of every layer. */
	int getHeightOffset();

	/** @return True if the layers are offset by the world. */
	boolean useWorldOffset();

	/** @return True if the clouds move with the world's time. */
	boolean useWorldTime();

	/** @return How far the clouds are drawn. */
	int getCloudRenderDistance();

	/** @return True if the game's own fog applies to the clouds. */
	boolean useVanillaFog();

	/** @return The config's layers, by ID. */
	Map<ResourceLocation, Layer> getCustomLayers();

	/** @return The config's conditions, by dimension. */
	Map<ResourceLocation, List<LayerManager.Conditions>> getCustomConditions();

	/** @return True if the config's layers are used. */
	boolean useCustomConditions();
}
