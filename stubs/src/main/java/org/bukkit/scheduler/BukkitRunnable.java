// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A task run on a later server tick.
 */
public abstract class BukkitRunnable implements Runnable {
	private Server server;

	public void runTask(JavaPlugin plugin) {
		runTaskLater(plugin, 1);
	}

	public void runTaskLater(JavaPlugin plugin, long delay) {
		server = plugin.getServer();
		server.schedule(plugin, this, delay);
	}

	public void cancel() {
		// Unscheduled: no-op; Bukkit throws IllegalStateException.
		if (server != null)
			server.cancelTask(this);
	}
}
