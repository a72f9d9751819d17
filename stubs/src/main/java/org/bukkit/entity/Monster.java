// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.entity;

public class Monster extends Entity {
	public Monster(EntityType type) {
		super(type);
	}
}
