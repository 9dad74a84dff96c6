// Stands in for Cloth Config's AutoConfig: loads a config, and names its screen, which the game draws.
package me.shedaniel.autoconfig;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.client.gui.screens.Screen;

public final class AutoConfig {
	/**
	 * Registering a class twice just reads the file again; AutoConfig throws instead.
	 */
	public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, BiFunction<Config, Class<T>, GsonConfigSerializer<T>> factory) {
		final T config = factory.apply(configClass.getAnnotation(Config.class), configClass).deserialize();
		return () -> config;
	}

	public static <T extends ConfigData> Supplier<Screen> getConfigScreen(Class<T> configClass, Screen parent) {
		return () -> new Screen("text.autoconfig." + configClass.getAnnotation(Config.class).name() + ".title", parent);
	}
}
