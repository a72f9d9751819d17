// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
	private final int rawSlot;
	private final ClickType click;
	private final ItemStack current;

	public InventoryClickEvent(Player who, Inventory inventory, int rawSlot, ClickType click, ItemStack current) {
		super(who, inventory);
		this.rawSlot = rawSlot;
		this.click = click;
		this.current = current;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isShiftClick() {
		return click == ClickType.SHIFT_LEFT;
	}

	/**
	 * Returns the stack fixed when the event was made, whereas Bukkit reads the clicked slot from
	 * the view.
	 */
	public ItemStack getCurrentItem() {
		return current;
	}

	public ItemStack getCursor() {
		return getWhoClicked().getItemOnCursor();
	}
}
