/*
 * Runs one two-player trade session. The constructor builds one TradeHolder per side, with that
 * side's player as the holder's A player, and opens it for that player. accept records each side's
 * consent. Once both have accepted, it checks Vault balances, hands each player the other side's
 * offer and ends the session through killTrade. killTrade closes both windows and removes the
 * trade from the plugin. resetAccepts clears consent, and deny by either participant cancels.
 */
package com.melvitra.bukkit.trade;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Two-player trade session; index 0 is always the initiator and index 1 the receiver in players,
 * accepts and holders alike.
 */
public class Trade {

	private final PluginBase plugin;
	private final Player[] players;
	private final boolean[] accepts = new boolean[2];
	private boolean isDone = false;
	private TradeHolder[] holders;
	
	public Trade(PluginBase plugin, Player initializer, Player reciver){
		this.plugin = plugin;
		this.players = new Player[] { initializer, reciver };
		holders = new TradeHolder[] { new TradeHolder(plugin, initializer, reciver), new TradeHolder(plugin, reciver, initializer) };
		for(int i = 0; i < 2; ++i) {
			players[i].openInventory(holders[i].getInventory());
		}
		plugin.debug("A trade was started between " + initializer.getName() + " and " + reciver.getName());
	}
	
	public Player[] getPlayers() {
		// Once finished, the trade reports no players, so callers that loop over it do nothing.
		return isDone ? new Player[0] : players;
	}
	
	public Player getPlayerOtherThan(Player player) {
		// Any player who is not in the trade, not just players[1], yields players[0].
		return players[0] == player ? players[1] : players[0];
	}
	
	public void killTrade() {
		if(this.isDone) return;
		for(Player player : players) {
			player.closeInventory();
		}
		// holders is nulled here, so any later call to updateMoney, getHolderForPlayer or
		// resetAccepts on a finished trade throws.
		this.holders = null;
		this.isDone = true;
		plugin.removeTrade(this);
	}

	public TradeHolder getHolderForPlayer(Player player) {
		for(int i = 0; i < 2; ++i) {
			if(player == players[i]) return holders[i];
		}
		return null;
	}

	public void updateMoney() {
		for(int i = 0; i < 2; ++i) {
			holders[i].updateMoney();
		}
	}

	public void accept(Player player) {
		if(this.isDone) return;
		for(int i = 0; i < 2; ++i) {
			if(player == players[i]) {
				this.accepts[i] = true;
				for(int j = 0; j < 2; ++j) {
					// The accepter's own holder shows them in its A status slot, and the other
					// holder shows them in its B status slot.
					if(i == j) {
						holders[j].setPlayerAToConfirm();
					}else
					{
						holders[j].setPlayerBToConfirm();
					}
				}
				break;
			}
		}

		for(boolean accept : this.accepts){
			if(!accept) return;
		}
		
		if(plugin.usingVault) {
			Economy economy = (Economy) plugin.getEconomy();
			for(int i = 0; i < 2; ++i) {
				// In holder i, aMoney is what players[i] offers and bMoney is what they receive.
				// With 100 offered and 30 received, 70 must be in the account. On a shortfall,
				// both accepts and both status displays are reset.
				long owed = holders[i].getAMoney() - holders[i].getBMoney();
				if(owed > 0 && !economy.has(players[i].getName(), owed)) {
					players[i].sendMessage("You do not have enough money for this trade.");
					this.resetAccepts();
					return;
				}
			}
		}
		
		for(int i = 0; i < 2; ++i) {
			// With traded=true, each player gets the items in their B area, which is the other
			// side's offer. The holder is then emptied before killTrade closes the windows.
			holders[i].returnItemsToPlayer(players[i], true).getInventory().clear();
		}
		this.killTrade();
	}

	public void deny(Player player) {
		if(this.isDone) return;
		for(int i = 0; i < 2; ++i) {
			// Only a participant can cancel; a call for any other player does nothing.
			if(player == players[i]) {
				this.killTrade();
				return;
			}
		}
	}

	public void resetAccepts() {
		for(int i = 0; i < 2; ++i) {
			this.accepts[i] = false;
			holders[i].setPlayerAToWaiting().setPlayerBToWaiting();
		}
	}
}
