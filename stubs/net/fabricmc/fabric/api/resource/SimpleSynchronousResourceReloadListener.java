// Stands in for Fabric API's SimpleSynchronousResourceReloadListener.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * This is a plain interface here; Fabric API's extends the game's reload listeners.
 */
public interface SimpleSynchronousResourceReloadListener {
	ResourceLocation getFabricId();

	void onResourceManagerReload(ResourceManager manager);
}
