/*
 * Hooks three entity events into trading: right-clicking another player starts a trade through
 * tryToStartTrade, and a player in a trade can't be targeted by monsters and takes no damage. Each
 * behaviour reads the plugin's public settings and, when usePermissions is set, a permission node.
 */
package com.melvitra.bukkit.trade;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class EntityListener implements Listener {

	public final PluginBase plugin;

	public EntityListener(PluginBase plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if (!plugin.tradeOnInteract)
			return;

		if(plugin.interactRequiresShift && !player.isSneaking())
			return;

		if (event.getRightClicked() instanceof Player) {
			if (plugin.usePermissions && !player.hasPermission("tt.trade.interact"))
				return;
			Player target = (Player) event.getRightClicked();
			// The click is cancelled before the trade request, so the normal interaction with the
			// clicked player does not run.
			event.setCancelled(true);
			plugin.tryToStartTrade(player, player, player.getName(), target, target.getName(), true);
		}
	}

	@EventHandler
	public void onTargeted(EntityTargetEvent event) {
		if((event.getEntity()) instanceof Monster && event.getTarget() instanceof Player) {
			Player target = (Player) event.getTarget();
			// Only players already in a trade are shielded from monster targeting.
			if(!plugin.isInTrade(target)) return;
			if(plugin.usePermissions && !target.hasPermission("tt.trade.invincible")) return;
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onEntityDamaged(EntityDamageEvent event) {
		// The entity type check makes the cast below succeed; damage of every cause is cancelled.
		if(event.getEntityType() == EntityType.PLAYER) {
			Player player = (Player) event.getEntity();
			if(!plugin.isInTrade(player)) return;
			if(plugin.usePermissions && !player.hasPermission("tt.trade.invincible")) return;
			event.setCancelled(true);
		}
	}

}
