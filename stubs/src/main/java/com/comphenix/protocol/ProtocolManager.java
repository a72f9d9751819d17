// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

/**
 * Passes the packets a player receives or sends through the listeners registered for their type.
 */
public class ProtocolManager {
	private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}

	public void removePacketListeners(JavaPlugin plugin) {
		listeners.removeIf(listener -> listener.getPlugin() == plugin);
	}

	/**
	 * A packet from the player's client reaches the server: the receiving listeners run.
	 *
	 * @return whether a listener cancelled the packet
	 */
	public boolean receivePacket(Player player, PacketContainer packet) {
		return pass(player, packet, false);
	}

	/**
	 * The server sends a packet to the player: the sending listeners run.
	 *
	 * @return whether a listener cancelled the packet, so that it is not sent
	 */
	public boolean sendPacket(Player player, PacketContainer packet) {
		return pass(player, packet, true);
	}

	private boolean pass(Player player, PacketContainer packet, boolean sending) {
		PacketEvent event = new PacketEvent(packet, player);
		// Runs listeners in the order they were added; ProtocolLib orders them by priority.
		for (PacketAdapter listener : listeners) {
			if (!listener.getPacketTypes().contains(packet.getType()))
				continue;
			if (sending)
				listener.onPacketSending(event);
			else
				listener.onPacketReceiving(event);
		}
		return event.isCancelled();
	}
}
