/*
 * Main plugin class that wires the rest of the plugin together. onEnable stores the static
 * instance, creates the listeners, writes the default config if needed, reads settings and recipes
 * through load(), then registers the listeners. onDisable removes both custom recipes and clears
 * the instance. Static helpers such as log and tellPlayer reach the plugin through getInstance(),
 * so they only work while it is enabled. onCommand handles /cbas help, list and reload, and treats
 * console use as a reload.
 */
package com.melvitra.bukkit.CBaS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginBase extends JavaPlugin {

	/**
	 * Set in onEnable and reset to null in onDisable, so getInstance() returns null whenever the
	 * plugin is disabled.
	 */
	private static PluginBase instance = null;
	
	private BlockBreakListener      BbL;
	private BlockPlaceListener 		BpL;
	private PlayerCraftingListener 	PcL;
	private PlayerInteractListener 	PiL;
	private CommandBlockListener    CbL;
	
	public static PluginBase getInstance() {
		return instance;
	}
	
	/**
	 * Initialised at construction, so it is available before onEnable runs.
	 */
	public PluginManager pluginManager = Bukkit.getPluginManager();
	
	//configuration related
	boolean cbPlayerLocked;
	boolean commandBlackList;
	boolean debug;
	List<String> listedCommands;
	boolean needsHoldPigEgg;
	
	
	
	//Utilities and various Helper methods
	
	private void load() {
		/*
		 * Load all config properties here.
		 */
		if( debug = getPluginConfig("debugging").getBoolean("debug") )
			log(ChatColor.AQUA +"[CBaS] DEBUGGING");

		// Each getPluginConfig call re-reads config.yml from disk, so the commands section is
		// parsed once per setting.
		commandBlackList = getPluginConfig("commands").getBoolean("useBlacklist");
		
		/*
		 * The listed commands act as a blacklist or a whitelist,
		 * depending on the above boolean
		 */
		listedCommands = getPluginConfig("commands").getStringList("list");
		
		needsHoldPigEgg = getPluginConfig("Spawner").getBoolean("mustHoldPigEgg");

		
		// Runs after debug is read, because registerRecipes checks plugin.debug when it logs.
		Recipes.registerRecipes(this);
		
		
		// The assignment stores player_locked, and the list is loaded only when that flag is true;
		// an IOException is printed and enabling still continues.
		if(cbPlayerLocked = getPluginConfig("CommandBlock").getBoolean("player_locked") )
			try {
				CommandBlockList.loadAll();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Cycling disable then enable makes onDisable remove the recipes and onEnable re-read the
	 * config and add them again. The log call works only because onEnable has set instance again.
	 */
	public void reload() {
		pluginManager.disablePlugin(this);
		pluginManager.enablePlugin(this);
		log(ChatColor.GREEN + "[CBaS] reloading complete!");
	}
	
	
	@Override
	public void onEnable() {
		// Must come first, because load() and Recipes both reach the plugin through getInstance()
		// or the instance passed in.
		instance = this;
		
		
		
		BbL = new BlockBreakListener();
		BpL    = new BlockPlaceListener();
		CbL    = new CommandBlockListener();
		PcL = new PlayerCraftingListener();
		PiL  = new PlayerInteractListener();
		
		// Writes the bundled config.yml into the data folder only if it is absent, before load()
		// reads that file.
		saveDefaultConfig();
		load();
		
		// Listeners are registered after load(), so config fields are filled before any event
		// arrives.
		pluginManager.registerEvents(BbL, this);
		pluginManager.registerEvents(BpL,    this);
		pluginManager.registerEvents(PcL, this);
		pluginManager.registerEvents(PiL, this);
		
		log(ChatColor.GREEN + "[CBaS] initalized successfully!");
	}
	
	
	@Override
	public void onDisable() {
		// in the case they /reload our server, remove the added recipe.
		Recipes.removeRecipe( Recipes.getCommandBlockRecipe() );
		// Recipes are removed while instance is still set, since removeRecipe uses the plugin
		// stored by registerRecipes.
		Recipes.removeRecipe( Recipes.getSpawnerRecipe() );
		
		BbL = null;
		BpL = null;
		PcL = null;
		PiL = null;
		CbL.dispose();
		CbL = null;
		instance = null;//!important -> for getInstance()
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String args[]) {
		// A non-player sender always triggers a reload. For example, "/cbas list" from the console
		// warns and then reloads, while a bare "/cbas" reloads without the warning.
		if( !(sender instanceof Player) ) {
			// we run any /cbas command as reload.
			if(args.length > 0 && !args[0].equals("reload"))
				sender.sendMessage("[CBaS] "+ ChatColor.YELLOW +"Only players can use subcommands, reloading!");
				
			reload();
			return true;
		}
		
		Player player = (Player)sender;
		
		
		// commandLabel is the alias that was typed; any label other than "cbas" falls through to
		// return false.
		if( commandLabel.equalsIgnoreCase("cbas") ) {
			if( args.length == 0 ) {
				player.sendMessage("-----CBaS help-----");
				player.sendMessage("/cbas list - list all the commands usable by the player in CommandBlocks");
				player.sendMessage("/cbas reload - reload the config");
				return true;
			}
			if( args.length >= 1 ) {// everything else gets this
				// setup debug display
				String commandArgs = "";
				// Joins the arguments with single spaces, for example ["foo","bar"] becomes "foo
				// bar", for the fallback message.
				for(String arg : args) {
					if(commandArgs.length() > 0) commandArgs += ' ';
					commandArgs += arg;
				}
				//debug end
				
				
				
				if( args[0].equalsIgnoreCase("list") ) {
					// An empty result from PermissionHelper is treated as having no permission.
					if(PermissionHelper.getCommands(player).isEmpty()) {
						player.sendMessage(ChatColor.RED +"You aren't permitted to do that!");
						return false;
					} else {
						ArrayList<String> commandInfo = PermissionHelper.getCommands(player);
						
						// The same list is shown either as excluded commands (blacklist mode) or
						// as allowed commands.
						if(commandBlackList) {
							tellPlayer(player, ChatColor.YELLOW +"You can run any command except for these:");
						} else {
							tellPlayer(player, ChatColor.AQUA +"Commands you can use in commandblocks:");
						}
						
						for (int i = 0; i < commandInfo.size(); i++) {
							tellPlayer(player, "    "+commandInfo.get(i));
						}
						
						return true;
					}
				} else if( args[0].equalsIgnoreCase("reload") ) {
					if( !player.hasPermission("cbas.reload") ) {
						player.sendMessage(ChatColor.RED +"You aren't permitted to do that!");
						return false;
					}
					
					// Disables and re-enables this plugin in the middle of the command; tellPlayer
					// still works afterwards because onEnable has reset instance.
					reload();
					tellPlayer(player, ChatColor.GREEN +"[CBas] reloading complete!");
					return true;
				}
				
				player.sendMessage("command sent: "+ commandArgs);
				// Returning false for an unknown subcommand lets Bukkit show the command's usage
				// text.
				return false;
				
			}
		}
		return false;
	}
	
	
	
	//Utilities
	
	ConfigurationSection getPluginConfig(String moduleName) {
		// Loads the file fresh on every call, so edits made on disk are seen without a restart,
		// and returns the section named moduleName.
		return YamlConfiguration.loadConfiguration( new File(getDataFolder(), "config.yml") )
				.getConfigurationSection(moduleName);
	}
	
	
	
	/*
	 * Send a message to the console.
	 */
	static void log(Object o) {
		getInstance().getServer().getConsoleSender().sendMessage( o.toString() );
	}
	
	static void tellPlayer(Player p, String s) {
		p.sendMessage(s);
		// When debug is on, each player message is echoed to the console with the player's name.
		if( getInstance().debug )
			log(ChatColor.AQUA +"[CBaS][debug] "+ p.getName() +"\t<-- "+ s);
	}
	
}
