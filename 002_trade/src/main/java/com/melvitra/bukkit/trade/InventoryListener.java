/*
 * Guards a trade window, meaning any inventory whose title contains "Trade: ". It lets a player
 * put items only into their own offer slots, sends accept, deny and money buttons to the Trade,
 * and ends the trade when the window closes. Each offer change clears both accepts and schedules
 * InventoryUpdate with runTask, so the copy runs after the click has moved its items. That copy
 * puts each player's offer into the other's view and refreshes money.
 */
package com.melvitra.bukkit.trade;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InventoryListener implements Listener {

	private final PluginBase plugin;

	public InventoryListener(PluginBase plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if (!event.getInventory().getTitle().contains("Trade: ")) return;
		// Raw slots below zero mean a click outside the window, so they are ignored.
		if(event.getRawSlot() < 0) return;
		if(event.getCurrentItem().getType() == Material.AIR && event.getCursor().getType() == Material.AIR)
			return;
		final Trade trade = plugin.getTradeForPlayer(player);
		final TradeHolder th = trade.getHolderForPlayer(player);
		TradeHolder.Slot pos = th.getSlot(event.getRawSlot());
		Inventory inv = th.getInventory();
		// A double click gathers matching stacks onto the cursor from the whole window, so it is
		// checked against every slot.
		if(event.getClick() == ClickType.DOUBLE_CLICK) {
			ItemStack is = event.getCursor();
			boolean fromOffer = false;
			// Deny collecting items that match something in the other player's offer
			for(int i = 0; i < inv.getSize(); i++) {
				if(th.getSlot(i) == TradeHolder.Slot.SLOT_B && inv.getItem(i) != null) {
					if(is.isSimilar(inv.getItem(i))) {
						event.setCancelled(true);
						event.setResult(Event.Result.DENY);
						return;
					}
				}
				// isSimilar compares type and metadata but ignores stack size.
				fromOffer |= th.getSlot(i) == TradeHolder.Slot.SLOT_A && is.isSimilar(inv.getItem(i));
			}
			// Collecting from the player's own offer changes it like a click on it.
			if(fromOffer) {
				trade.resetAccepts();
				new InventoryUpdate(trade).runTask(plugin);
			}
			return;
		}
		if(event.isShiftClick()) {
			// Add some dummy elements to inventory B so you can't shift click into inventory B.
			for(int i = inv.firstEmpty(); i < inv.getSize() && th.getSlot(inv.firstEmpty()) == TradeHolder.Slot.SLOT_B; i++) {
				if(inv.getItem(i) == null) {
					inv.setItem(i, new ItemStack(Material.GLASS));
				}
			}
			if(pos != TradeHolder.Slot.SLOT_A) {
				event.setCancelled(true);
				event.setResult(Event.Result.DENY);
				return;
			}
		}
		// Slots with no role here, such as the player's own inventory, keep normal behaviour.
		if(pos == null) return;
		switch(pos) {
		case DENY_SLOT:
			trade.deny(player);
			break;
		case ACCEPT_SLOT:
			trade.accept(player);
			break;
		case SLOT_A:
			trade.resetAccepts();
			new InventoryUpdate(trade).runTask(plugin);
			return;
		default:
			String pn = pos.name();
			if(!pn.contains("MONEY") || pos == TradeHolder.Slot.MONEY_CURRENT)
				break;
			// The amount comes from the slot name: the first seven characters are dropped and the
			// digits after the next underscore are parsed. A remainder of ADD_50 gives 50, which
			// becomes -50 for a REMOVE name. With 30 already offered, removing 50 yields -20,
			// which is clamped to 0.
			pn = pn.substring(7);
			long amount = Long.parseLong(pn.substring(pn.indexOf('_')+1));
			if(pos.name().contains("REMOVE"))
				amount *= -1;
			amount += th.getAMoney();
			th.setAMoney(amount = amount > 0 ? amount : 0);
			// The clamped value is mirrored as the other player's B money, so both views show the
			// same offer.
			trade.getHolderForPlayer(trade.getPlayerOtherThan(player)).setBMoney(amount);
			trade.resetAccepts();
			new InventoryUpdate(trade).runTask(plugin);
			break;
		}
		// Button and money clicks are cancelled so their display items stay in place.
		event.setCancelled(true);
		event.setResult(Event.Result.DENY);
		player.updateInventory();
	}

	@EventHandler
	public void onInventoryDrag(InventoryDragEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(!event.getInventory().getTitle().contains("Trade: ")) return;
		if(event.getInventorySlots().size() < 1) return;
		Trade trade = plugin.getTradeForPlayer(player);
		TradeHolder th = trade.getHolderForPlayer(player);
		TradeHolder.Slot pos;
		boolean intoOffer = false;
		for(int i = 0; i < event.getInventorySlots().size(); i++) {
			// Any slot with a role other than SLOT_A cancels the whole drag.
			int value = (Integer) event.getInventorySlots().toArray()[i];
			pos = th.getSlot(value);
			intoOffer |= pos == TradeHolder.Slot.SLOT_A;
			if(pos != null && pos != TradeHolder.Slot.SLOT_A) {
				event.setCancelled(true);
				event.setResult(Event.Result.DENY);
				break;
			}
		}
		// Like a click, a drag into the player's own offer clears both accepts.
		if(intoOffer && !event.isCancelled()) trade.resetAccepts();
		// The update is scheduled even for cancelled drags, which resyncs both views.
		new InventoryUpdate(trade).runTask(plugin);
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		Player player = (Player) event.getPlayer();
		if (!event.getInventory().getTitle().contains("Trade: ")) return;
		// A close by either player removes the whole trade.
		if (!plugin.isInTrade(player)) return;
		Trade trade = plugin.getTradeForPlayer(player);
		plugin.removeTrade(trade);
	}

	private static class InventoryUpdate extends BukkitRunnable {

		private Trade trade;

		public InventoryUpdate(Trade trade) {
			this.trade = trade;
		}

		@Override
		public void run() {
			// Loops over both players: each of getPlayers' two entries gets the other's A offer as
			// its B side.
			for(int i = 0; i < 2; i++) {
				trade.getHolderForPlayer(trade.getPlayers()[i]).setInventoryForBFromA(trade.getHolderForPlayer(trade.getPlayerOtherThan(trade.getPlayers()[i])));
				trade.getPlayers()[i].updateInventory();
			}
			trade.updateMoney();
		}
	}

}
