// Stands in for Cloth Config's GsonConfigSerializer: config/<name>.json in the game directory, defaults when absent.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

public record GsonConfigSerializer<T extends ConfigData>(Config definition, Class<T> configClass) {
	public T deserialize() {
		final Gson gson = new GsonBuilder().setPrettyPrinting().create();
		final Path path = Path.of("config", definition.name() + ".json");
		try {
			if (Files.exists(path)) { return gson.fromJson(Files.readString(path), configClass); }
			final T config = configClass.getDeclaredConstructor().newInstance();
			Files.createDirectories(path.getParent());
			Files.writeString(path, gson.toJson(config));
			return config;
		} catch (IOException | ReflectiveOperationException exception) {
			// Cloth Config's serializer throws SerializationException here instead.
			throw new IllegalStateException(exception);
		}
	}
}
