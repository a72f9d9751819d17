// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol;

public class ProtocolLibrary {
	private static final ProtocolManager MANAGER = new ProtocolManager();

	public static ProtocolManager getProtocolManager() {
		return MANAGER;
	}
}
