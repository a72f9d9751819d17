// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
