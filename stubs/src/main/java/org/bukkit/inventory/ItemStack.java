// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private final short durability;
	private String displayName;
	private final Map<Enchantment, Integer> enchantments = new HashMap<>();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	/**
	 * Stores any level with no check, whereas Bukkit throws IllegalArgumentException for a level
	 * out of range or an enchantment the item cannot take.
	 */
	public void addEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public boolean containsEnchantment(Enchantment enchantment) {
		return enchantments.containsKey(enchantment);
	}

	/**
	 * @return a copy of the stack's meta; changes reach the stack through setItemMeta
	 */
	public ItemMeta getItemMeta() {
		// Always builds a meta, even for air, for which Bukkit gives null.
		ItemMeta meta = new ItemMeta();
		meta.setDisplayName(displayName);
		return meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		displayName = meta.getDisplayName();
		return true;
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount, durability);
		copy.displayName = displayName;
		copy.enchantments.putAll(enchantments);
		return copy;
	}

	/**
	 * @return whether the stacks are alike but for their amounts
	 */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && durability == other.durability
				&& Objects.equals(displayName, other.displayName) && enchantments.equals(other.enchantments);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack other && isSimilar(other) && amount == other.amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, durability, displayName);
	}

	@Override
	public String toString() {
		return amount + " " + type + (durability != 0 ? ":" + durability : "")
				+ (displayName != null ? " \"" + ChatColor.stripColor(displayName) + "\"" : "");
	}
}
