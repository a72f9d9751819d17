// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static Inventory createInventory(InventoryHolder holder, int size, String title) {
		// No size check, unlike Bukkit, which throws unless size is a multiple of 9.
		return new Inventory(holder, size, title);
	}
}
