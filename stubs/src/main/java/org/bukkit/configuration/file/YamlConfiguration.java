// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
	private YamlConfiguration(Map<?, ?> map) {
		super(map);
	}

	/**
	 * @return the file's contents; a missing file reads as empty
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			return new YamlConfiguration(null);
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : null);
	}
}
