// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK
}
