// Stands in for Fabric API's ResourceManagerHelper: keeps the reload listeners, which the game calls on a reload.
package net.fabricmc.fabric.api.resource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
	private static final ResourceManagerHelper CLIENT = new ResourceManagerHelper();
	private final Map<ResourceLocation, SimpleSynchronousResourceReloadListener> listeners = new LinkedHashMap<>();

	/**
	 * Every pack type gets the same helper here; Fabric API keeps one per type.
	 */
	public static ResourceManagerHelper get(PackType type) { return CLIENT; }

	public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) { listeners.put(listener.getFabricId(), listener); }

	public void reload(ResourceManager manager) { listeners.values().forEach(listener -> listener.onResourceManagerReload(manager)); }
}
