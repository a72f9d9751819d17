package com.melvitra.bukkit.CBaS;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemHelper
{
	/**
	 * sets the display name of the item stack and returns the stack
	 */
	public static ItemStack setName(ItemStack item, String name)
	{
		// The edited meta only reaches the stack once it is set back on it, so skipping this
		// leaves the name unchanged.
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}
}
