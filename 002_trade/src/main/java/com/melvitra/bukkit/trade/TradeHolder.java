/*
 * Backs one player's trade window. players[0] is the viewer (A) and players[1] is the counterpart
 * (B). Columns 0 to 3 hold A's offer (slotA) and columns 5 to 8 hold B's offer (slotB). Column 4
 * holds the status, accept and deny buttons. When Vault is in use, the last row becomes money
 * buttons, so the item areas lose a row. getSlot turns a clicked index into a Slot.
 * setInventoryForBFromA mirrors the other holder's offer, aMoney and bMoney track the two sides'
 * money offers, updateMoney redraws the balance button, and returnItemsToPlayer settles items and
 * money.
 */
package com.melvitra.bukkit.trade;

import java.util.HashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeHolder implements InventoryHolder {

	public enum Slot {
		ACCEPT_SLOT, CONFIRM_SLOT, DENY_SLOT, SLOT_A, SLOT_B, MONEY_ADD_1, MONEY_ADD_10, MONEY_ADD_100, MONEY_ADD_1000, MONEY_CURRENT, MONEY_REMOVE_1, MONEY_REMOVE_10, MONEY_REMOVE_100, MONEY_REMOVE_1000;
	}
	private final PluginBase plugin;
	private final Inventory inventory;
	/**
	 * Accept and deny sit in column 4 of rows 1 and 2; the A and B status slots below are column 4
	 * of rows 0 and 3.
	 */
	private final int slotAccept = 13, slotDeny = 22;
	private int slotMoneyAdd1, slotMoneyAdd10, slotMoneyAdd100, slotMoneyAdd1000, slotMoneyCurrent, slotMoneyRemove1, slotMoneyRemove10, slotMoneyRemove100, slotMoneyRemove1000;
	private final int statusAConfirm = 4, statusBConfirm = 31;
	private final int[] slotA;
	private final int[] slotB;
	private final Player[] players;
	private final ItemStack acceptStack;
	private final ItemStack denyStack;
	private final ItemStack confirmStack_other;
	private final ItemStack waitingStack_other;
	private final ItemStack confirmStack_self;
	private final ItemStack waitingStack_self;
	private ItemStack moneyAdd1, moneyAdd10, moneyAdd100, moneyAdd1000, moneyCurrent, moneyRemove1, moneyRemove10, moneyRemove100, moneyRemove1000;
	private long aMoney = 0, bMoney = 0;
	
	public TradeHolder(PluginBase plugin, Player initializer, Player reciver) {
		this.plugin = plugin;
		// These are the plugin's own stacks, not clones, so the renames below are applied to
		// plugin.acceptStack and plugin.denyStack too.
		acceptStack = plugin.acceptStack;
		denyStack = plugin.denyStack;
		confirmStack_other = plugin.confirmStack.clone();
		confirmStack_self = plugin.confirmStack.clone();
		players = new Player[]{ initializer, reciver };
		waitingStack_other = plugin.waitingStack.clone();
		waitingStack_self = plugin.waitingStack.clone();
		
		inventory = Bukkit.createInventory(this, plugin.tradeRows * 9, "Trade: " + initializer.getName() + " - " + reciver.getName());
		
		// A single meta object is renamed before each setItemMeta call, so each stack takes
		// whatever name was set just before its own call.
		ItemMeta meta = acceptStack.getItemMeta();
		meta.setDisplayName(plugin.acceptStackName);
		acceptStack.setItemMeta(meta);
		// The "other" stacks name the counterpart and the "self" stacks name the viewer, through
		// the [player] placeholder.
		meta.setDisplayName(plugin.confirmStackOtherName.replace("[player]", reciver.getName()));
		confirmStack_other.setItemMeta(meta);
		meta.setDisplayName(plugin.confirmStackSelfName.replace("[player]", initializer.getName()));
		confirmStack_self.setItemMeta(meta);
		meta.setDisplayName(plugin.denyStackName);
		denyStack.setItemMeta(meta);
		meta.setDisplayName(plugin.waitingStackOtherName.replace("[player]", reciver.getName()));
		waitingStack_other.setItemMeta(meta);
		meta.setDisplayName(plugin.waitingStackSelfName.replace("[player]", initializer.getName()));
		waitingStack_self.setItemMeta(meta);

		inventory.setItem(slotAccept, acceptStack); inventory.setItem(slotDeny, denyStack);
		inventory.setItem(statusAConfirm, waitingStack_self); inventory.setItem(statusBConfirm, waitingStack_other);
		
		if(plugin.usingVault) {
			Economy economy = (Economy) plugin.getEconomy();
			// Both accounts are created up front so the later balance checks, deposits and
			// withdrawals have accounts to act on.
			if(!economy.hasAccount(initializer.getName())) economy.createPlayerAccount(initializer.getName());
			if(!economy.hasAccount(reciver.getName())) economy.createPlayerAccount(reciver.getName());
			
			slotA = new int[(plugin.tradeRows - 1) * 4];
			slotB = new int[(plugin.tradeRows - 1) * 4];
			for(int i = 0; i < ((plugin.tradeRows - 1) * 4); ++i){
				// Row-major mapping of four columns per row: i / 4 is the row and i % 4 the
				// column. With i = 5, slotA is 1 + 9 = 10 and slotB is 15. With 5 rows and Vault,
				// 16 slots fill rows 0 to 3.
				slotA[i] = (i % 4) + ((i / 4) * 9);
				slotB[i] = 5 + (i % 4) + ((i / 4) * 9);
			}
			
			moneyAdd1 = plugin.monetaryStack.clone(); moneyAdd10 = plugin.monetaryStack.clone(); moneyAdd100 = plugin.monetaryStack.clone(); moneyAdd1000 = plugin.monetaryStack.clone();
			moneyCurrent = plugin.monetaryStack.clone();
			moneyRemove1 = plugin.monetaryStack.clone(); moneyRemove10 = plugin.monetaryStack.clone(); moneyRemove100 = plugin.monetaryStack.clone(); moneyRemove1000 = plugin.monetaryStack.clone();
			
			meta.setDisplayName("+$1");
			moneyAdd1.setItemMeta(meta);
			meta.setDisplayName("+$10");
			moneyAdd10.setItemMeta(meta);
			meta.setDisplayName("+$100");
			moneyAdd100.setItemMeta(meta);
			meta.setDisplayName("+$1000");
			moneyAdd1000.setItemMeta(meta);
			
			meta.setDisplayName(plugin.notTradingMoneyName);
			moneyCurrent.setItemMeta(meta);
			
			meta.setDisplayName("-$1");
			moneyRemove1.setItemMeta(meta);
			meta.setDisplayName("-$10");
			moneyRemove10.setItemMeta(meta);
			meta.setDisplayName("-$100");
			moneyRemove100.setItemMeta(meta);
			meta.setDisplayName("-$1000");
			moneyRemove1000.setItemMeta(meta);
			
			// With 5 rows the size is 45, so the last row spans 36 to 44: remove buttons at 36 to
			// 39, current balance at 40, add buttons at 41 to 44.
			slotMoneyAdd1 = (plugin.tradeRows * 9) - 4; slotMoneyAdd10 = (plugin.tradeRows * 9) - 3; slotMoneyAdd100 = (plugin.tradeRows * 9) - 2; slotMoneyAdd1000 = (plugin.tradeRows * 9) - 1;
			slotMoneyCurrent = (plugin.tradeRows * 9) - 5;
			slotMoneyRemove1 = (plugin.tradeRows * 9) - 6; slotMoneyRemove10 = (plugin.tradeRows * 9) - 7; slotMoneyRemove100 = (plugin.tradeRows * 9) - 8; slotMoneyRemove1000 = (plugin.tradeRows * 9) - 9;
			
			inventory.setItem(slotMoneyAdd1, moneyAdd1); inventory.setItem(slotMoneyAdd10, moneyAdd10); inventory.setItem(slotMoneyAdd100, moneyAdd100); inventory.setItem(slotMoneyAdd1000, moneyAdd1000);
			inventory.setItem(slotMoneyCurrent, moneyCurrent);
			inventory.setItem(slotMoneyRemove1, moneyRemove1); inventory.setItem(slotMoneyRemove10, moneyRemove10); inventory.setItem(slotMoneyRemove100, moneyRemove100); inventory.setItem(slotMoneyRemove1000, moneyRemove1000);
			
		}else {
			slotA = new int[plugin.tradeRows * 4];
			slotB = new int[plugin.tradeRows * 4];
			for(int i = 0; i < (plugin.tradeRows * 4); ++i){
				slotA[i] = (i % 4) + ((i / 4) * 9);
				slotB[i] = 5 + (i % 4) + ((i / 4) * 9);
			}
		}
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	public Slot getSlot(int index) {
		// The item areas are tested first, then the buttons in column 4. Any index that matches
		// nothing returns null.
		if(arrayContains(slotA, index)) {  //if the clicked slot is a SLOT_A slot
			return Slot.SLOT_A;
		}else if (arrayContains(slotB, index)) {  //if the clicked slot is a SLOT_B slot
			return Slot.SLOT_B;
		}else if (index == slotAccept) {  //if slot is accept button
			return Slot.ACCEPT_SLOT;
		}else if (index == slotDeny) {  //if slot is deny button
			return Slot.DENY_SLOT;
		}else if (index == statusAConfirm || index == statusBConfirm) {  //if slot is confirm status
			return Slot.CONFIRM_SLOT;
		}else if (plugin.usingVault) {
			if(index == slotMoneyAdd1) {  //if slot +1
				return Slot.MONEY_ADD_1;
			}else if(index == slotMoneyAdd10) {  //if slot +10
				return Slot.MONEY_ADD_10;
			}else if(index == slotMoneyAdd100) {  //if slot +100
				return Slot.MONEY_ADD_100;
			}else if(index == slotMoneyAdd1000) {  //if slot +1000
				return Slot.MONEY_ADD_1000;
			}else if(index == slotMoneyCurrent) {  //if slot money balance display
				return Slot.MONEY_CURRENT;
			}else if(index == slotMoneyRemove1) {  //if slot -1
				return Slot.MONEY_REMOVE_1;
			}else if(index == slotMoneyRemove10) {  //if slot -10
				return Slot.MONEY_REMOVE_10;
			}else if(index == slotMoneyRemove100) {  //if slot -100
				return Slot.MONEY_REMOVE_100;
			}else if(index == slotMoneyRemove1000) {  //if slot -1000
				return Slot.MONEY_REMOVE_1000;
			}
		}

		return null;
	}
	
	public boolean arrayContains(int[] arr, int value) {
		// Linear scan; an empty array returns false.
		for(int i : arr) {
			if(value == i) return true;
		}
		return false;
	}

	public TradeHolder setPlayerAToConfirm() {
		// Each setter returns this so status changes can be chained, as in Trade.resetAccepts.
		this.inventory.setItem(this.statusAConfirm, confirmStack_self);
		return this;
	}

	public TradeHolder setPlayerBToConfirm() {
		this.inventory.setItem(this.statusBConfirm, confirmStack_other);
		return this;
	}

	public TradeHolder setPlayerAToWaiting() {
		this.inventory.setItem(this.statusAConfirm, waitingStack_self);
		return this;
	}

	public TradeHolder setPlayerBToWaiting() {
		this.inventory.setItem(this.statusBConfirm, waitingStack_other);
		return this;
	}

	public long getAMoney() {
		return aMoney;
	}

	public long getBMoney() {
		return bMoney;
	}

	/**
	 * Copies th's A area into this holder's B area. Adding 5 shifts columns 0 to 3 to columns 5 to
	 * 8, so slot 10 lands in 15. Empty slots copy across as empty.
	 */
	public TradeHolder setInventoryForBFromA(TradeHolder th) {
		for(int index : this.slotA) {
			this.inventory.setItem(index + 5, th.getInventory().getItem(index));
		}
		return this;
	}

	public TradeHolder setAMoney(long aMoney) {
		this.aMoney = aMoney;
		return this;
	}

	public TradeHolder setBMoney(long bMoney) {
		this.bMoney = bMoney;
		return this;
	}

	//player is the player who you are returning items to
	public TradeHolder returnItemsToPlayer(Player player, boolean traded) {
		// Only the holder's own viewer can receive from it. Any other player gets a logged error
		// and stack trace, and nothing moves.
		if(player != this.players[0]) {
			plugin.print(ChatColor.RED + "Irrelevant player!");
			new Exception().printStackTrace();
			return this;
		}
		
		// A completed trade hands over the B area (the counterpart's offer); a cancelled one
		// returns the viewer's own A area.
		int[] slots = traded ? this.slotB : this.slotA;
		for(int index : slots) {
			if(inventory.getItem(index) == null) continue;
			// addItem returns the stacks that did not fit, and these are dropped at the player's
			// location.
			HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(inventory.getItem(index));
			for(ItemStack l : leftOver.values())
				Bukkit.getWorld(player.getWorld().getName()).dropItem(player.getLocation(), l);
		}
		
		if(traded) {
		
			if(plugin.usingVault && aMoney != bMoney) {
				Economy economy = (Economy) plugin.getEconomy();
				// Net settlement for the viewer. With aMoney 30 and bMoney 100, 70 is deposited;
				// with aMoney 100 and bMoney 30, 70 is withdrawn.
				if(bMoney - aMoney > 0){
					economy.depositPlayer(players[0].getName(), bMoney - aMoney);
					plugin.debug("added $" + (bMoney - aMoney) + " to " + players[0].getName() + "'s account!");
				}else
				{
					economy.withdrawPlayer(players[0].getName(), aMoney - bMoney);
					plugin.debug("removed $" + (aMoney - bMoney) + " from " + players[0].getName() + "'s account!");
				}
			}
		}
		
		player.updateInventory();
		return this;
	}

	//Returns the holder so it can be chained
	public TradeHolder updateMoney() {
		if(plugin.usingVault) {
			ItemMeta meta = this.moneyCurrent.getItemMeta();

			// Simplified mode nets the two offers against each other. For example, aMoney 100 and
			// bMoney 30 become 70 and 0, and the label reads "You give $70".
			if(plugin.simplifiedMath) {
				if(this.aMoney > this.bMoney) {
					// In debug mode the amounts are left as they are; the label shows the net
					// difference either way.
					if(!plugin.debug) {
						aMoney = aMoney - bMoney;
						bMoney = 0;
					}
					meta.setDisplayName(ChatColor.RED + "You give " + "$" + (aMoney - bMoney));
				}else if(this.bMoney > this.aMoney) {
					if(!plugin.debug) {
						bMoney = bMoney - aMoney;
						aMoney = 0;
					}
					meta.setDisplayName(ChatColor.GREEN + "You get " + "$" + (bMoney - aMoney));
				}else
				{
					if(!plugin.debug) {
						aMoney = 0;
						bMoney = 0; 
					}
					meta.setDisplayName(plugin.notTradingMoneyName);
				}
			}else
			{
				// Without netting, both offers are shown: red for what the viewer gives, green for
				// what they get.
				meta.setDisplayName(ChatColor.RED + "$" + aMoney  + ChatColor.RESET + " | " + ChatColor.GREEN + "$" + bMoney);
			}
			
			this.moneyCurrent.setItemMeta(meta);
			// The stack is placed in the slot again after its meta changes so the window shows the
			// new label.
			inventory.setItem(this.slotMoneyCurrent, this.moneyCurrent);
		}
		return this;
	}
}
