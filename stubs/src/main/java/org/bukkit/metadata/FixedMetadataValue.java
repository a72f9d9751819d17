// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue implements MetadataValue {
	private final JavaPlugin plugin;
	private final Object value;

	public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
		this.plugin = owningPlugin;
		this.value = value;
	}

	@Override
	public String asString() {
		return String.valueOf(value);
	}

	@Override
	public JavaPlugin getOwningPlugin() {
		return plugin;
	}
}
