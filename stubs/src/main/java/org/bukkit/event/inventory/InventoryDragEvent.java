// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
	private final Set<Integer> slots;

	public InventoryDragEvent(Player who, Inventory inventory, Set<Integer> slots) {
		super(who, inventory);
		this.slots = slots;
	}

	public Set<Integer> getInventorySlots() {
		return slots;
	}
}
