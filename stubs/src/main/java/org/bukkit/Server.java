// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The game server: its folder holds plugins/, it has a default world "world", players who join by
 * name, the recipe list, and tasks run on its ticks.
 */
public class Server {
	private record Task(JavaPlugin plugin, Runnable task, long due) {
	}

	private final File folder;
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final List<Player> players = new ArrayList<>();
	private final List<Recipe> recipes = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public Server(File folder) {
		this.folder = folder;
		createWorld("world");
		Bukkit.server = this;
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World createWorld(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public boolean addRecipe(Recipe recipe) {
		return recipes.add(recipe);
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	/**
	 * Crafts from a 3x3 grid of materials (null for an empty slot) read row by row: the first
	 * shaped recipe that fits fires a CraftItemEvent and, unless it is cancelled, puts its result
	 * into the player's inventory.
	 *
	 * @return the result, or null when nothing fits or crafting was cancelled
	 */
	public ItemStack craft(Player player, Material... grid) {
		for (Recipe recipe : new ArrayList<>(recipes)) {
			if (!(recipe instanceof ShapedRecipe shaped) || !fits(shaped, grid))
				continue;
			CraftItemEvent event = new CraftItemEvent(recipe, player, new Inventory(null, 10, "Crafting"));
			pluginManager.callEvent(event);
			if (event.isCancelled())
				return null;
			player.getInventory().addItem(recipe.getResult());
			return recipe.getResult();
		}
		return null;
	}

	/**
	 * Matches the shape only at the grid's top left and unmirrored; the game accepts it at any
	 * offset, mirrored too.
	 */
	private static boolean fits(ShapedRecipe recipe, Material[] grid) {
		String[] shape = recipe.getShape();
		Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
		for (int i = 0; i < 9; i++) {
			String row = i / 3 < shape.length ? shape[i / 3] : "";
			ItemStack wanted = i % 3 < row.length() ? ingredients.get(row.charAt(i % 3)) : null;
			if ((wanted == null ? null : wanted.getType()) != (i < grid.length ? grid[i] : null))
				return false;
		}
		return true;
	}

	public Player getPlayerExact(String name) {
		for (Player player : players)
			if (player.getName().equals(name))
				return player;
		return null;
	}

	/**
	 * @return the online player of that name, or else the one with the shortest name starting with
	 *         it, case ignored
	 */
	public Player getPlayer(String name) {
		Player found = null;
		for (Player player : players) {
			String lower = player.getName().toLowerCase();
			if (lower.equals(name.toLowerCase()))
				return player;
			if (lower.startsWith(name.toLowerCase()) && (found == null || found.getName().length() > lower.length()))
				found = player;
		}
		return found;
	}

	/**
	 * @return the player of that name, who joins in the default world if not yet online
	 */
	public Player join(String name) {
		Player player = getPlayerExact(name);
		if (player == null) {
			players.add(player = new Player(this, name, new Location(getWorld("world"), 0, 64, 0)));
			console.sendMessage(name + " joined the game");
		}
		return player;
	}

	/**
	 * Runs a typed command line for the sender through the enabled plug-in that declares its name
	 * or alias; when the plug-in returns false, the sender gets the command's usage.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (JavaPlugin plugin : new ArrayList<>(pluginManager.getPlugins())) {
			Command command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
			if (command == null)
				continue;
			if (!plugin.onCommand(sender, command, words[0], args) && command.getUsage() != null)
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			return true;
		}
		sender.sendMessage("Unknown command: " + words[0]);
		return false;
	}

	public void schedule(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
	}

	public void cancelTask(Runnable task) {
		tasks.removeIf(t -> t.task == task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/**
	 * One server tick: runs the tasks that are due; a task that throws is logged.
	 */
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due > currentTick || !tasks.remove(task))
				continue;
			try {
				task.task.run();
			} catch (Throwable t) {
				console.sendMessage("Task of " + task.plugin.getName() + " failed: " + t);
				t.printStackTrace();
			}
		}
	}
}
