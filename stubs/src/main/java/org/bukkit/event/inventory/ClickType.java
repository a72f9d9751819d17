// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT, SHIFT_LEFT, DOUBLE_CLICK
}
