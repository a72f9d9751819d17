// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.entity;

public class Entity {
	private final EntityType type;

	public Entity(EntityType type) {
		this.type = type;
	}

	public EntityType getType() {
		return type;
	}
}
