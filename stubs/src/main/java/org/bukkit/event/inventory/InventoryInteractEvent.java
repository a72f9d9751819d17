// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * A click or drag in a window; a result of DENY cancels it.
 */
public abstract class InventoryInteractEvent extends Event {
	private final Player who;
	private final Inventory inventory;

	protected InventoryInteractEvent(Player who, Inventory inventory) {
		this.who = who;
		this.inventory = inventory;
	}

	public Player getWhoClicked() {
		return who;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setResult(Result result) {
		setCancelled(result == Result.DENY);
	}
}
