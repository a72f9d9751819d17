// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event;

/**
 * Handlers run in this order.
 */
public enum EventPriority {
	NORMAL, HIGH
}
