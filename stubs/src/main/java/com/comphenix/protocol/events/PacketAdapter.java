// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.events;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import com.comphenix.protocol.PacketType;

/**
 * A plug-in's listener for packets of the given types.
 */
public abstract class PacketAdapter {
	private final JavaPlugin plugin;
	private final List<PacketType> types;

	/**
	 * Priority is ignored here; ProtocolLib orders listeners by it.
	 */
	public PacketAdapter(JavaPlugin plugin, ListenerPriority priority, PacketType... types) {
		this.plugin = plugin;
		this.types = List.of(types);
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public List<PacketType> getPacketTypes() {
		return types;
	}

	public void onPacketReceiving(PacketEvent event) {
	}

	public void onPacketSending(PacketEvent event) {
	}
}
