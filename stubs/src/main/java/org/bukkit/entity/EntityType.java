// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE
}
