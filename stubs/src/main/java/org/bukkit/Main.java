// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start: boots the server in the working folder with an in-memory economy, loads and enables
 * the plug-in jars named on the command line, then runs each line of standard input as a console
 * command, or as a player's command when written "player: command" ("player:" alone only joins),
 * until "stop". The server ticks 20 times a second.
 */
public class Main {
	private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+):\\s*(.*)");

	public static void main(String[] args) throws InterruptedException {
		Server server = new Server(new File("."));
		PluginManager plugins = server.getPluginManager();
		server.getServicesManager().register(Economy.class, new MemoryEconomy(100));
		for (String arg : args) {
			try {
				plugins.enablePlugin(plugins.loadPlugin(new File(arg)));
			} catch (Exception e) {
				System.err.println("Could not load " + arg + ": " + e);
				e.printStackTrace();
			}
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("Ready: type a command, \"player: command\", \"player:\" or stop");
		long nextTick = System.currentTimeMillis();
		while (true) {
			String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line == null) {
				server.tick();
				nextTick += 50;
				continue;
			}
			if (line.trim().equals("stop"))
				break;
			if (line.isBlank())
				continue;
			try {
				Matcher m = PLAYER_LINE.matcher(line.trim());
				if (m.matches() && m.group(2).isEmpty())
					server.join(m.group(1));
				else if (m.matches())
					server.dispatchCommand(server.join(m.group(1)), m.group(2));
				else
					server.dispatchCommand(server.getConsoleSender(), line);
			} catch (Throwable t) {
				System.err.println("An internal error occurred while running: " + line);
				t.printStackTrace();
			}
		}
		for (JavaPlugin plugin : plugins.getPlugins())
			plugins.disablePlugin(plugin);
		System.out.println("Server stopped");
	}
}
