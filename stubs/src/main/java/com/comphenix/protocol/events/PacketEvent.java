// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

public class PacketEvent {
	private final PacketContainer packet;
	private final Player player;
	private boolean cancelled;

	public PacketEvent(PacketContainer packet, Player player) {
		this.packet = packet;
		this.player = player;
	}

	public PacketContainer getPacket() {
		return packet;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
