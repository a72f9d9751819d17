// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

/**
 * The materials the plug-ins and their default configs name.
 */
public enum Material {
	AIR, COMMAND, DIAMOND_BLOCK, DIAMOND_PICKAXE, GLASS, GOLD_INGOT, IRON_FENCE, IRON_PICKAXE, MOB_SPAWNER, MONSTER_EGG,
	REDSTONE_BLOCK, STAINED_GLASS_PANE, WOOL;

	/**
	 * @return the material of that name, or null when there is none
	 */
	public static Material getMaterial(String name) {
		for (Material material : values())
			if (material.name().equals(name))
				return material;
		return null;
	}
}
