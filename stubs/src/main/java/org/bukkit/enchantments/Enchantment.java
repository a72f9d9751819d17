// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.enchantments;

public enum Enchantment {
	SILK_TOUCH
}
