// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public interface MetadataValue {
	String asString();

	JavaPlugin getOwningPlugin();
}
