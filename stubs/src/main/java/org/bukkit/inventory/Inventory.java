// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

/**
 * Slots hold copies of the stacks set into them; an empty slot holds null.
 */
public class Inventory {
	private final InventoryHolder holder;
	private final String title;
	private final ItemStack[] items;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.title = title;
		this.items = new ItemStack[size];
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	public int firstEmpty() {
		for (int i = 0; i < items.length; i++)
			if (items[i] == null)
				return i;
		return -1;
	}

	/**
	 * Adds the stacks, first onto similar stacks, then into empty slots, up to 64 a slot.
	 *
	 * @return what did not fit, by the index of the argument
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> leftOver = new HashMap<>();
		for (int n = 0; n < add.length; n++) {
			ItemStack rest = add[n].clone();
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < items.length && rest.getAmount() > 0; i++) {
					if (pass == 0 ? !rest.isSimilar(items[i]) : items[i] != null)
						continue;
					if (items[i] == null) {
						items[i] = rest.clone();
						items[i].setAmount(0);
					}
					// Slots cap at 64 here; Bukkit uses the lower of the item's and the
					// inventory's maximum.
					int moved = Math.min(rest.getAmount(), 64 - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + moved);
					rest.setAmount(rest.getAmount() - moved);
				}
			}
			if (rest.getAmount() > 0)
				leftOver.put(n, rest);
		}
		return leftOver;
	}
}
