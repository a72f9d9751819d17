package com.melvitra.bukkit.trade;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A pending trade between two players; index 0 is the inviter and index 1 the invitee, as in
 * Trade. The trade starts once both have accepted.
 */
public class TradeInvite {

	/**
	 * force starts the trade at once, sendToOne counts the inviter as accepted, sendToBoth needs
	 * both to accept.
	 */
	enum InviteType {
		force, sendToOne, sendToBoth
	}
	enum MessageReciver {
		NONE, BOTH
	}

	private final PluginBase plugin;
	private final Player[] players;
	private final boolean[] accepts = new boolean[2];
	/**
	 * Ends the invite and tells both players once the request times out.
	 */
	private final BukkitRunnable timeout = new BukkitRunnable() {
		@Override
		public void run() {
			discard(plugin.timeoutMessage, MessageReciver.BOTH, false);
		}
	};
	
	public TradeInvite(PluginBase plugin, Player inviter, Player invitee, InviteType type) {
		this.plugin = plugin;
		this.players = new Player[] { inviter, invitee };
		if(type == InviteType.force) {
			// tryToStartTrade lists this invite after it is built, so it is taken out again on
			// the next tick.
			new BukkitRunnable() {
				@Override
				public void run() {
					plugin.removeInvitation(TradeInvite.this);
				}
			}.runTask(plugin);
			startTrade();
			return;
		}
		// A player who sent the invite has accepted it already.
		this.accepts[0] = type == InviteType.sendToOne;
		for(int i = 0; i < 2; ++i) {
			if(!accepts[i]) players[i].sendMessage(plugin.acceptMessage.replace("[player]", players[1 - i].getName()));
		}
		// The timeout is in seconds at 20 ticks each; 30 gives 600 ticks.
		timeout.runTaskLater(plugin, plugin.requestTimeout * 20L);
	}
	
	public Player[] getPlayers() {
		return players;
	}
	
	public Player getPlayerOtherThan(Player player) {
		// Any player other than players[0] gets players[0] back, so the caller must pass one of
		// the two.
		return players[0] == player ? players[1] : players[0];
	}
	
	public boolean hasAccepted(Player player) {
		// A player who is not players[0] is taken as index 1.
		return accepts[players[0] == player ? 0 : 1];
	}
	
	public void onAccept(Player player) {
		accepts[players[0] == player ? 0 : 1] = true;
		if(accepts[0] && accepts[1]) {
			// The invite is taken out and its timeout cancelled before the trade starts, so it
			// cannot time out during the trade.
			discard("", MessageReciver.NONE, false);
			startTrade();
		} else {
			player.sendMessage(getStatus());
		}
	}
	
	public void onDecline(Player player) {
		player.sendMessage(plugin.declineMessage.replace("[player]", getPlayerOtherThan(player).getName()));
		getPlayerOtherThan(player).sendMessage(plugin.otherDeclinedMessage.replace("[player]", player.getName()));
		discard("", MessageReciver.NONE, false);
	}
	
	public String getStatus() {
		String waiting = "";
		for(int i = 0; i < 2; ++i) {
			// With neither accepted this gives "Waiting for alice and bob".
			if(!accepts[i]) waiting += (waiting.isEmpty() ? "" : " and ") + players[i].getName();
		}
		return ChatColor.YELLOW + "Waiting for " + waiting + " to accept the trade.";
	}
	
	/**
	 * Ends the invite without a trade. With removing set, the caller takes the invite out of the
	 * plugin's list itself.
	 */
	public void discard(String message, MessageReciver to, boolean removing) {
		// Cancelling first keeps the timeout from firing on an invite that is already gone.
		timeout.cancel();
		if(to == MessageReciver.BOTH) {
			for(int i = 0; i < 2; ++i) {
				players[i].sendMessage(message.replace("[player]", players[1 - i].getName()));
			}
		}
		if(!removing) plugin.removeInvitation(this);
	}
	
	private void startTrade() {
		for(int i = 0; i < 2; ++i) {
			players[i].sendMessage(plugin.acceptedMessage.replace("[player]", players[1 - i].getName()));
		}
		plugin.addTrade(new Trade(plugin, players[0], players[1]));
	}
}
