// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A YAML mapping; a missing key reads as null, false, 0 or an empty list.
 */
public class ConfigurationSection {
	private final Map<?, ?> map;

	protected ConfigurationSection(Map<?, ?> map) {
		this.map = map == null ? Map.of() : map;
	}

	/**
	 * Only top-level keys are read: deep is ignored and dotted paths are not followed, unlike
	 * Bukkit.
	 */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Object key : map.keySet())
			keys.add(String.valueOf(key));
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return map.get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
	}

	public String getString(String path) {
		Object value = map.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(map.get(path));
	}

	public int getInt(String path) {
		return map.get(path) instanceof Number number ? number.intValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (map.get(path) instanceof List<?> values)
			for (Object value : values)
				list.add(String.valueOf(value));
		return list;
	}
}
