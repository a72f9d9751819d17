// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event;

/**
 * Base of all events; the events that can be cancelled share this flag.
 */
public abstract class Event {
	public enum Result {
		DENY
	}

	/**
	 * In Bukkit only events that implement Cancellable have this.
	 */
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
