// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol;

public class PacketType {
	private final String name;

	private PacketType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static class Play {
		/**
		 * Packets a player's client sends to the server.
		 */
		public static class Client {
			public static final PacketType CUSTOM_PAYLOAD = new PacketType("CUSTOM_PAYLOAD");
		}

		/**
		 * Packets the server sends to a player's client.
		 */
		public static class Server {
			public static final PacketType TILE_ENTITY_DATA = new PacketType("TILE_ENTITY_DATA");
			public static final PacketType SET_SLOT = new PacketType("SET_SLOT");
		}
	}
}
