// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.events;

public enum ListenerPriority {
	/**
	 * ProtocolLib has six priorities; only NORMAL exists here.
	 */
	NORMAL
}
