package com.melvitra.bukkit.CBaS;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks finishing a command block or spawner recipe without the crafting permission. Recipes are
 * matched by comparing result items.
 */
public class PlayerCraftingListener implements Listener
{
	@EventHandler(priority = EventPriority.HIGH)
	public void onCraft(CraftItemEvent event)
	{
		// getWhoClicked is cast to Player, so this assumes the crafter is always a player.
		Player player = (Player) event.getWhoClicked();

		/**
		 * check for commandblock recipe and cancel if player don't
		 * have permission
		 */
		if (event.getRecipe().getResult().equals(Recipes.getCommandBlockRecipe().getResult()))
		{
			/**
			 * cancel crafting action if player doesn't have
			 * permission to the recipe
			 */
			if (!PermissionHelper.canCraftCommand(player))
			{
				event.setCancelled(true);
				// Both cancels the event and denies the result.
				event.setResult(Event.Result.DENY);
			}
		}
		/**
		 * check for Mob Spawner recipe and cancel if player don't
		 * have permission
		 */
		else if (event.getRecipe().getResult().equals(Recipes.getSpawnerRecipe().getResult()))
		{
			/**
			 * cancel crafting action if player doesn't have
			 * permission to the recipe
			 */
			if (!PermissionHelper.canCraftSpawner(player))
			{
				event.setCancelled(true);
				event.setResult(Event.Result.DENY);
			}
			else
			{
				// The egg is the held item, not an ingredient. Data value 90 is the one
				// CreatureMap maps to Pig.
				ItemStack item = player.getItemInHand();

				/**
				 * not in creative and not holding pig spawn egg
				 */
				if (PluginBase.getInstance().needsHoldPigEgg && player.getGameMode() != GameMode.CREATIVE
						&& !(item.getType() == Material.MONSTER_EGG && item.getDurability() == 90))
				{
					player.sendMessage(ChatColor.RED + "Please hold a pig spawn egg in your hand");
					event.setCancelled(true);
					event.setResult(Event.Result.DENY);
				}
				else
				{
					// Creative players, or servers with needsHoldPigEgg off, craft without using
					// up an egg.
					if (PluginBase.getInstance().needsHoldPigEgg && player.getGameMode() != GameMode.CREATIVE)
					{
						/**
						 * remove the pig egg after crafting
						 */
						item.setAmount(item.getAmount() - 1);
						// A stack that reaches zero is cleared from the hand rather than left as
						// an empty stack.
						player.setItemInHand((item.getAmount() > 0) ? item : null);
					}

					PluginBase.tellPlayer(player, ChatColor.GREEN + "You successfully crafted a pig spawner");
					player.sendMessage("To change it, sneak-left click it with a spawn egg after placing it");
				}
			}
		}
	}
}
