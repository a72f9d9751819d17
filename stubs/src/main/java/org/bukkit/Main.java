// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start: boots the server in the working folder with an in-memory economy, loads and enables
 * the plug-in jars named on the command line, then runs each line of standard input as a console
 * command ("op player" makes the player an operator, "perm player node true|false" sets one of
 * the player's permissions), or as a player's command or action when written "player: command"
 * ("player:" alone only joins), until "stop". The server ticks 20 times a second.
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
				else if (m.matches()) {
					Player player = server.join(m.group(1));
					if (!act(player, m.group(2).split(" +")))
						server.dispatchCommand(player, m.group(2));
				} else if (line.trim().startsWith("op "))
					server.join(line.trim().substring(3).trim()).setOp(true);
				else if (line.trim().startsWith("perm ")) {
					String[] words = line.trim().split(" +");
					server.join(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
				}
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

	/**
	 * What a player does in the game rather than types: "hold MATERIAL [data] [amount]" puts such
	 * items in the hand, "sneak" starts or stops sneaking, "inv" shows the inventory, then the open
	 * window and what the cursor holds, "click slot [LEFT|SHIFT_LEFT|DOUBLE_CLICK]" and "drag
	 * slot..." act on raw slots of the open window, "craft" with nine materials (NONE for an empty
	 * slot) crafts from that grid, and "place", "break" or "punch" with x y z act on that block of
	 * the player's world as the server does, then show what the block is.
	 *
	 * @return whether the words were such an action
	 */
	private static boolean act(Player player, String[] words) {
		switch (words[0]) {
		case "hold" -> player.setItemInHand(new ItemStack(Material.valueOf(words[1]), words.length > 3 ? Integer.parseInt(words[3]) : 1,
				(short) (words.length > 2 ? Integer.parseInt(words[2]) : 0)));
		case "sneak" -> player.setSneaking(!player.isSneaking());
		case "inv" -> {
			for (int i = 0; i < player.getInventory().getSize(); i++)
				if (player.getInventory().getItem(i) != null)
					System.out.println("[" + player.getName() + "] slot " + i + ": " + player.getInventory().getItem(i));
			for (int i = 0; player.getOpenInventory() != null && i < player.getOpenInventory().getSize(); i++)
				if (player.getOpenInventory().getItem(i) != null)
					System.out.println("[" + player.getName() + "] window slot " + i + ": " + player.getOpenInventory().getItem(i));
			if (player.getItemOnCursor().getType() != Material.AIR)
				System.out.println("[" + player.getName() + "] cursor: " + player.getItemOnCursor());
		}
		case "click" -> player.click(Integer.parseInt(words[1]), ClickType.valueOf(words.length > 2 ? words[2] : "LEFT"));
		case "drag" -> player.drag(Arrays.stream(words, 1, words.length).map(Integer::valueOf).toArray(Integer[]::new));
		case "craft" -> System.out.println("[" + player.getName() + "] crafted: " + Bukkit.server.craft(player,
				Arrays.stream(words, 1, 10).map(w -> w.equals("NONE") ? null : Material.valueOf(w)).toArray(Material[]::new)));
		case "place", "break", "punch" -> {
			Block block = player.getWorld().getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			if (words[0].equals("place"))
				block.setType(player.getItemInHand().getType());
			Event event = words[0].equals("place") ? new BlockPlaceEvent(block, player)
					: words[0].equals("break") ? new BlockBreakEvent(block, player) : new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled() ? words[0].equals("place") : words[0].equals("break"))
				block.setType(Material.AIR);
			System.out.println("[" + player.getWorld().getName() + "] " + words[1] + " " + words[2] + " " + words[3] + ": " + block.getType()
					+ (block.getState() instanceof CreatureSpawner spawner ? " " + spawner.getCreatureTypeName() : ""));
		}
		default -> {
			return false;
		}
		}
		return true;
	}
}
