/*
 * Controls who can break command blocks and mob spawners, and what a broken spawner drops. A
 * command block break is cancelled when the player lacks the break permission. It is also
 * cancelled when the block's "PlayerID" metadata names another player and the player lacks the
 * wildcard permission. Otherwise the location is removed from CommandBlockList. A spawner broken
 * with permission and a good enough tool drops no experience. Instead it drops a named spawner
 * item whose data value CreatureMap derives from the spawner's creature.
 */
package com.melvitra.bukkit.CBaS;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class BlockBreakListener implements Listener
{
	@EventHandler(priority = EventPriority.HIGH)
	public void onDestroy(BlockBreakEvent event)
	{
		Player player = event.getPlayer();
		Block block = event.getBlock();

		/**
		 * check for destroying a command block
		 */
		if (block.getType() == Material.COMMAND)
		{
			/**
			 * check for permissions
			 */
			if (!player.hasPermission("cbas.break.commandblock"))
			{
				event.setCancelled(true);
			}
			else if (block.getMetadata("PlayerID").size() == 1 && 
					!block.getMetadata("PlayerID").get(0).asString().equals(CommandBlockList.getID(player))
					&& !player.hasPermission("cbas.break.commandblock.*"))
			{
				event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "that command block is locked by another player!");
			}
			else
			{
				// The block is removed under its recorded owner's ID, so a wildcard player's break
				// updates the owner's list; without metadata the breaker's own ID is used.
				CommandBlockList.removeBlock(block.getMetadata("PlayerID").size() == 1 ?
						block.getMetadata("PlayerID").get(0).asString() : CommandBlockList.getID(player), block.getLocation());
			}
		}
		/**
		 * check for destruction of MobSpawner
		 */
		else if (block.getType() == Material.MOB_SPAWNER)
		{
			if (player.hasPermission("cbas.break.spawner"))
			{
				if (isPickaxeGood(player.getItemInHand())
						|| player.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH))
				{
					// The state must be read before breakNaturally turns the block to air, or this
					// cast would fail.
					CreatureSpawner spawner = (CreatureSpawner) block.getState();

					/**
					 * break mob spawner and drop custom item
					 */
					event.setExpToDrop(0);
					block.breakNaturally();
					// For example, "Skeleton" yields data value 51, while an unmatched name yields
					// -1.
					ItemStack itemstack = new ItemStack(Material.MOB_SPAWNER, 1, CreatureMap.valueOf(spawner.getCreatureTypeName()));
					ItemHelper.setName(itemstack, spawner.getCreatureTypeName() + " Spawner");
					player.getWorld().dropItemNaturally(block.getLocation(), itemstack);
				}
			}
		}
	}

	/**
	 * Returns true only for iron or diamond pickaxes; silk touch is checked separately, so any
	 * tool carrying it also qualifies.
	 */
	private boolean isPickaxeGood(ItemStack item)
	{
		if (item.getType() == Material.IRON_PICKAXE || item.getType() == Material.DIAMOND_PICKAXE)
			return true;
		else
			return false;
	}
}
