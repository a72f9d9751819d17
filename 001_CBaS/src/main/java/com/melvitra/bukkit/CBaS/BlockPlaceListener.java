package com.melvitra.bukkit.CBaS;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * This handles the placing of command blocks and mob spawners
 */
public class BlockPlaceListener implements Listener
{
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent event)
	{
		Block block = event.getBlock();
		Player player = event.getPlayer();
		
		/**
		 * if the block is placed and is a command block
		 */
		if (block.getType() == Material.COMMAND)
		{
			/**
			 * save metadata for placing player, and save the block in a
			 * collection of command blocks
			 */
			block.setMetadata("Placer", new FixedMetadataValue(PluginBase.getInstance(), CommandBlockList.getID(player)));
			// "PlayerID" is the tag read by the break and edit checks; "Placer" is only logged
			// when the block is edited.
			block.setMetadata("PlayerID", new FixedMetadataValue(PluginBase.getInstance(), CommandBlockList.getID(player)));
			CommandBlockList.registerBlock(player, block.getLocation());
		}
		/**
		 * if the block is a mob spawner, set its creature from the held
		 * item's data value
		 */
		else if(block.getType() == Material.MOB_SPAWNER)
		{
			CreatureSpawner spawner = (CreatureSpawner)block.getState();
			String creature = CreatureMap.getMap().get(player.getItemInHand().getDurability());
			
			// The held item's durability picks the creature, and unknown values fall back to Pig.
			// Underscores are dropped, so "Cave_Spider" becomes "CaveSpider".
			creature = (creature != null) ? creature.replace("_", "") : "Pig";
			if(creature.equals("Magmacube"))
				creature = "LavaSlime";

			spawner.setCreatureTypeByName(creature);
			// Without update the new creature type stays on the state snapshot and never reaches
			// the block.
			spawner.update();
		}
	}
}
