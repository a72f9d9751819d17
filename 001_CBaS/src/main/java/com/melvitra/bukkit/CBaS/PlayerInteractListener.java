package com.melvitra.bukkit.CBaS;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles left clicks on command blocks and mob spawners; any other action or block is left alone.
 */
public class PlayerInteractListener implements Listener {
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		PluginBase plugin = PluginBase.getInstance();
		Player player = event.getPlayer();
		Block clickedBlock = event.getClickedBlock();

		if(clickedBlock == null)
			return;// no block was clicked
		
		if(event.getAction() == Action.LEFT_CLICK_BLOCK) {
			/*
			 *  Command block breaking by punching it
			 */
			if(clickedBlock.getType() == Material.COMMAND) {
				// Without the edit permission the event passes through untouched, even for players
				// who hold the break permission.
				if(!player.hasPermission("cbas.edit.commandblock")) return;
				//only let people with permission break command blocks by left clicking
				if(player.hasPermission("cbas.break.commandblock")) {
					if(player.getGameMode() != GameMode.CREATIVE) {
						// A BlockBreakEvent is fired first so protection listeners can cancel the
						// break before the block is removed.
						BlockBreakEvent bbe = new BlockBreakEvent(clickedBlock, player);
						plugin.pluginManager.callEvent(bbe);
						if(!bbe.isCancelled()) {
							clickedBlock.breakNaturally();
							// A COMMAND item is dropped by hand after breakNaturally.
							player.getWorld().dropItemNaturally(clickedBlock.getLocation(), new ItemStack(Material.COMMAND));
						}
					}//else do nothing. lets save effort and just let natural behavior go.
					// With the break permission the event is never cancelled, so creative players
					// break the block the normal way.
					return;
				}
				
				//without the break permission the punch must not affect the command block
				event.setCancelled(true);
				event.setUseInteractedBlock(Event.Result.DENY);
			}
			
			/*
			 * change the spawner's creature with a spawn egg while sneaking
			 */
			if(clickedBlock.getType() == Material.MOB_SPAWNER) {
				if(player.isSneaking()){
					if(!player.hasPermission("cbas.edit.spawner")) return;//pass the event as a regular block punch
					
					// Both cancellations stop a sneaking punch from damaging the spawner, even
					// when no egg is held.
					event.setCancelled(true);
					event.setUseInteractedBlock(Event.Result.DENY);
					if(player.getItemInHand().getType() == Material.MONSTER_EGG) {
						CreatureSpawner spawner = (CreatureSpawner) clickedBlock.getState();
						// The old egg is built before the spawner type changes, because its
						// durability comes from the current creature name.
						ItemStack oldEgg = new ItemStack(Material.MONSTER_EGG, 1, 
								CreatureMap.valueOf(spawner.getCreatureTypeName()));
						
						//format the egg name so it works with setCreatureTypeByName()
						String newCreature = CreatureMap.getMap()
								.get( player.getItemInHand().getDurability() );//unknown egg -> default pig
						// An egg whose durability is missing from the map turns the spawner into a
						// pig spawner.
						if(newCreature != null)
							newCreature = newCreature.replace("_", "");
						else
							newCreature =  "Pig";


						if(newCreature.equals("Magmacube"))//the spawner's name for magma cubes
							newCreature = "LavaSlime";

						// Returns before the spawner or inventory changes, so re-applying the same
						// type costs no egg.
						if(spawner.getCreatureTypeName().equals(newCreature))// same old spawner
							return;// don't waste our time, cancel it all

						spawner.setCreatureTypeByName( newCreature );

						if(player.getGameMode() != GameMode.CREATIVE) {
							ItemStack newEgg = player.getItemInHand();
							newEgg.setAmount(newEgg.getAmount() - 1);
							// A stack that drops to zero is replaced with null so no empty stack
							// stays in the hand.
							player.setItemInHand(
									newEgg.getAmount() > 0 ? newEgg : null);
							 
							// firstEmpty returns -1 on a full inventory, so the old egg drops one
							// block above the player's feet.
							if(player.getInventory().firstEmpty() == -1) {
								player.getWorld().dropItem(player.getLocation().add(0, 1, 0), oldEgg);
							} else {
								player.getInventory().addItem(oldEgg);
							}
						}// else in creative, we don't drop an egg.

						// Changes made to the state snapshot only reach the world block after
						// update.
						spawner.update();

						PluginBase.tellPlayer(player, 
								ChatColor.GREEN +"You successfully changed the "+
								CreatureMap.getMap().get( oldEgg.getDurability() ) +
								" spawner into a " + newCreature + " spawner");
					} else {
						PluginBase.tellPlayer(player, 
								ChatColor.RED +"you need to hold a spawn egg in your hand to do that!");
					}
				}// else do nothing. Standard block punch behavior
			}

		}
	}
}
