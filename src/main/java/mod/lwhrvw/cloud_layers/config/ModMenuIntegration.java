/*
 * Lets Mod Menu open the settings screen that AutoConfig builds from CloudLayersConfig, with the
 * calling screen as the one to return to.
 */
package mod.lwhrvw.cloud_layers.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfig;

/**
 * The Mod Menu entrypoint. Gives the config screen that AutoConfig builds from CloudLayersConfig.
 */
public class ModMenuIntegration implements ModMenuApi {
	/**
	 * A new screen is built each time the factory runs.
	 */
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> AutoConfig.getConfigScreen(CloudLayersConfig.class, parent).get(); }
}
