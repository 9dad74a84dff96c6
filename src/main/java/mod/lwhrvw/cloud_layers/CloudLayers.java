/*
 * Sets up the mod on the client. It reads the settings once through AutoConfig into a static
 * field, then registers a reload listener that rebuilds the layers on every client resource
 * reload. LayerManager.reload reads config and fills the shared static managers, so config must be
 * set before the first reload. Every part of the mod reaches the log, the managers and the
 * settings through these static fields.
 */
package mod.lwhrvw.cloud_layers;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import mod.lwhrvw.cloud_layers.config.CloudLayersConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client entrypoint. Registers the config and hands each resource reload to the LayerManager.
 */
public class CloudLayers implements ClientModInitializer {
	/** The mod's log. */
	public static final Logger LOG = LoggerFactory.getLogger("cloud_layers");
	/** The texture maps of the held layers. */
	public static final MapManager mapManager = new MapManager();
	/** The layers, and when each dimension shows them. */
	public static final LayerManager layerManager = new LayerManager();
	/** The settings, read from the config file at start. */
	public static ICloudLayersConfig config;

	@Override
	public void onInitializeClient() {
		// This must run before any reload. The listener's LayerManager.reload calls
		// config.useCustomConditions(), which throws while config is still null.
		config = AutoConfig.register(CloudLayersConfig.class, GsonConfigSerializer::new).getConfig();
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			// The ID, cloud_layers:layers, is the key this listener is kept under among the reload
			// listeners.
			@Override
			public ResourceLocation getFabricId() { return withCLNamespace("layers"); }

			// This runs on every client resource reload, so the layers and their texture maps are
			// rebuilt in full each time the packs change.
			@Override
			public void onResourceManagerReload(ResourceManager manager) { layerManager.reload(manager); }
		});
	}

	/**
	 * @return The resource location of the path in the mod's namespace, cloud_layers.
	 */
	public static ResourceLocation withCLNamespace(String path) { return ResourceLocation.fromNamespaceAndPath("cloud_layers", path); }
}
