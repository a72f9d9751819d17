/*
 * Runs a Bukkit trading plugin with optional Vault economy hooking. It reads config.yml and
 * localization.yml into public fields, parses the /tt and /trade commands, and turns valid
 * requests into TradeInvite objects. Pending invites and running trades live in two lists that
 * listeners and invite or trade objects reach through the lookup, add and remove methods here.
 * onEnable runs load before registering the listeners, so settings and messages exist when events
 * arrive; onDisable empties both lists and returns held items. Debug output goes to the console,
 * to debug.log in the data folder, or to both, as configured.
 */
package com.melvitra.bukkit.trade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance owns the invite and trade lists and the settings that other classes read through
 * its public fields.
 */
public class PluginBase extends JavaPlugin {
	/**
	 * Listeners are built in onEnable with a reference back to this plugin and set to null in
	 * onDisable.
	 */
	private EntityListener EL;
	private InventoryListener IL;
	/**
	 * Selects where debug(String, DebugType) writes; that method checks whether the constant's
	 * name contains CONSOLE or LOG, so CONSOLE_AND_LOG reaches both sinks.
	 */
	enum DebugType {
		CONSOLE_ONLY, CONSOLE_AND_LOG, LOG_ONLY
	}
	/**
	 * Fetched once when the plugin object is constructed; used to register listeners and for
	 * reload's disable/enable cycle.
	 */
	public PluginManager pluginManager = Bukkit.getPluginManager();
	/**
	 * Pending invitations, searched linearly by player identity in getInviteForPlayer and the
	 * accept/decline subcommands.
	 */
	private ArrayList<TradeInvite> invites = new ArrayList<TradeInvite>();
	/**
	 * Active trades, searched by getTradeForPlayer; within this class entries leave only through
	 * removeTrade.
	 */
	private ArrayList<Trade> trades = new ArrayList<Trade>();
	private boolean wasConfigChanged = false;
	/**
	 * Button items for trade inventories, parsed from config names by StringToItemStack; an
	 * unknown name yields an air stack.
	 */
	public ItemStack acceptStack;
	public boolean allowTradesAcrossWorlds;
	public ItemStack confirmStack;
	public boolean debug;
	public boolean debugLog;
	public boolean debugToConsole;
	public ItemStack denyStack;
	public boolean interactRequiresShift;
	public ItemStack monetaryStack;
	public int requestTimeout;
	public boolean simplifiedMath;
	public boolean tradeOnInteract;
	/**
	 * Inventory row count; load raises it to at least 4, or at least 5 when Vault is active.
	 */
	public int tradeRows;
	public boolean usePermissions;
	public boolean usingVault;
	public ItemStack waitingStack;
	/**
	 * Names and chat messages from localization.yml with ^ colour codes already translated;
	 * several carry a [player] placeholder that getMessageFromPlayers fills in.
	 */
	public String acceptStackName;
	public String acceptMessage;
	public String acceptedMessage;
	public String alreadyInvitedMessage;
	public String alreadyInvitedSelfMessage;
	public String confirmStackOtherName;
	public String confirmStackSelfName;
	public String declineMessage;
	public String denyStackName;
	public String inTradeMessage;
	public String missingPermissionsMessage;
	public String missingPermissionsAcrossWorldsMessage;
	public String missingPermissionsOtherMessage;
	public String noPendingInvitesMessage;
	public String notTradingMoneyName;
	public String offlineMessage;
	public String otherDeclinedMessage;
	public String playersOnlySubcommandMessage;
	public String selfTradeMessage;
	public String selfTradeMessageOther;
	public String sentMessage;
	public String subcommandNotFound;
	public String timeoutMessage;
	public String waitingStackOtherName;
	public String waitingStackSelfName;
	/**
	 * Zero-pads a date part to two digits for the log header: 7 gives "07", while 12 stays "12".
	 */
	private String dateSegment(int ds) {
		return ds>=10? ds+"": "0"+ds;
	}
	
	//HELPER FUNCTIONS
	public void load() {
		// getPluginConfig re-reads config.yml from disk for each section, so values reflect the
		// file's current contents.
		ConfigurationSection sect = getPluginConfig("debugging");
		// The assignment inside the condition both stores and tests the flag; when debug is off,
		// the other debug flags are not updated, but debug() checks debug first and ignores them.
		if (debug = sect.getBoolean("debug")) {
			print(ChatColor.GOLD + "debugging");
			if (debugLog = sect.getBoolean("create log")) {
				// debugFile is set only when logging is on, and debug() writes to it only while
				// debugLog is true.
				debugFile = new File(getDataFolder(), "debug.log");
				try {
					if (!debugFile.exists()) debugFile.createNewFile();
					Date d = new Date();
					FileOutputStream fos = new FileOutputStream(debugFile, true);
					// In append mode, a non-empty existing log gets a blank line before the new
					// session header so sessions stay apart.
					if (fos.getChannel().position() > 0) fos.write("\n\n".getBytes());
					fos.write(("Started debugging for session ("+(d.getYear()+1900)+'/'+dateSegment(d.getMonth()+1)+'/'+dateSegment(d.getDate())+' '+dateSegment(d.getHours())+':'+dateSegment(d.getMinutes())+':'+dateSegment(d.getSeconds())+")\n").getBytes());
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be created or written, file logging is turned off, and
					// the next line then forces console output on.
					debugLog = false;
				}
			}
			// When neither console nor log output is enabled, console output is forced on so debug
			// messages still appear somewhere.
			if (!(debugToConsole = sect.getBoolean("log to console")) && !debugLog) debugToConsole = true;
		}
		sect = getPluginConfig("hooking");
		// The config value is stored first because hasEconomy reads usingVault; the hook is kept
		// only if a registered economy provider is found.
		if (usingVault = sect.getBoolean("vault")) {
			usingVault = hasEconomy();
			if (usingVault) print(ChatColor.GREEN +"Successfully hooked into a Vault economy!");
		}
		sect = getPluginConfig("trade");
		acceptStack = StringToItemStack(sect.getString("accept item"));
		allowTradesAcrossWorlds = sect.getBoolean("allow across worlds");
		confirmStack = StringToItemStack(sect.getString("confirm item"));
		denyStack = StringToItemStack(sect.getString("deny item"));
		interactRequiresShift = sect.getBoolean("require shift");
		requestTimeout = sect.getInt("request timeout");
		tradeOnInteract = sect.getBoolean("interact initialize");
		// Vault needs an extra row, so its minimum is 5: rows 4 with Vault becomes 5, rows 3
		// without Vault becomes 4, and rows 4 without Vault stays 4.
		if ((tradeRows = sect.getInt("rows")) < 5 && usingVault) {
			debug("rows("+tradeRows+") is an invalid number in the config! defaulting it to 5! (using vault)");
			tradeRows = 5;
		}
		else if (tradeRows < 4) {
			debug("rows("+tradeRows+") is an invalid number in the config! defaulting it to 4!");
			tradeRows = 4;
		}
		usePermissions = sect.getBoolean("use permissions");
		waitingStack = StringToItemStack(sect.getString("waiting item"));
		// Money settings are read only when the Vault hook succeeded; otherwise those fields are
		// left unchanged.
		if (usingVault) {
			sect = getPluginConfig("money");
			monetaryStack = StringToItemStack(sect.getString("monetary item"));
			simplifiedMath = sect.getBoolean("simplified math");
		}
		
		//load localized strings in
		acceptStackName = formatChat(localizedString("accept"));
		acceptMessage = formatChat(localizedString("message_trade_accept"));
		acceptedMessage = formatChat(localizedString("message_trade_started"));
		confirmStackOtherName = formatChat(localizedString("confirm_other"));
		alreadyInvitedMessage = formatChat(localizedString("message_already_invited"));
		alreadyInvitedSelfMessage = formatChat(localizedString("message_already_invited_self"));
		confirmStackSelfName = formatChat(localizedString("confirm_self"));
		declineMessage = formatChat(localizedString("message_declined"));
		denyStackName = formatChat(localizedString("deny"));
		inTradeMessage = formatChat(localizedString("message_already_trading"));
		missingPermissionsMessage = formatChat(localizedString("message_missing_perms"));
		missingPermissionsAcrossWorldsMessage = formatChat(localizedString("message_missing_perm_trade_across_worlds"));
		missingPermissionsOtherMessage = formatChat(localizedString("message_missing_perm_make_others_trade"));
		noPendingInvitesMessage = formatChat(localizedString("message_no_requests"));
		notTradingMoneyName = formatChat(localizedString("not_trading_money"));
		offlineMessage = formatChat(localizedString("message_offline"));
		otherDeclinedMessage = formatChat(localizedString("message_other_declined"));
		playersOnlySubcommandMessage = formatChat(localizedString("message_subcommand_players_only"));
		selfTradeMessage = formatChat(localizedString("message_selftrade"));
		selfTradeMessageOther = formatChat(localizedString("message_selftrade_other"));
		sentMessage = formatChat(localizedString("message_request_sent"));
		subcommandNotFound = formatChat(localizedString("message_subcommand_notfound"));
		timeoutMessage = formatChat(localizedString("message_timeout"));
		waitingStackOtherName = formatChat(localizedString("waiting_other"));
		waitingStackSelfName = formatChat(localizedString("waiting_self"));
	}
	/**
	 * Disabling runs onDisable, which discards all invites and trades; enabling runs onEnable,
	 * which calls load to re-read both YAML files.
	 */
	public void reload() {
		pluginManager.disablePlugin(this);
		pluginManager.enablePlugin(this);
	}
	
	//BUKKIT FUNCTIONS
	@Override
	public void onEnable() {
		// Listeners are created before load but registered after it, so no event is handled before
		// settings and messages are filled in.
		EL = new EntityListener(this);
		IL = new InventoryListener(this);
		
		// Bundled config.yml and localization.yml are written only when absent, so load has files
		// to read.
		saveDefaultConfig();
		saveResource("localization.yml", false);
		load();
		pluginManager.registerEvents(EL, this);
		pluginManager.registerEvents(IL, this);
		print(ChatColor.GREEN+"Initalized successfully!");
	}
	@Override
	public void onDisable() {
		// Taking index 0 until the list is empty works because removeInvitation removes the entry;
		// a for-each loop would throw ConcurrentModificationException as the list shrinks.
		while(!invites.isEmpty()) {
			removeInvitation(invites.get(0));
		}
		debug("All invites have been discarded due to onDisable()!");
		// Same pattern for trades; removeTrade returns held items and closes inventories before
		// dropping each trade.
		while(!trades.isEmpty()) {
			removeTrade(trades.get(0));
		}
		debug("All trades have been discarded due to onDisable()!");
		EL = null;
		IL = null;
		// The trailing newline leaves a blank line after the session in the log.
		debug("Debug session has ended!\n");
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Console and command blocks leave player null, and the permission checks below treat null
		// as holding every permission.
		Player player = null;
		if (sender instanceof Player) player = (Player)sender;
		// Both aliases share one subcommand parser; /trade is handled separately below with its
		// arguments shifted down by one.
		if (commandLabel.equalsIgnoreCase("tt")||commandLabel.equalsIgnoreCase("trustytrade")) {
			if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
				if (player == null || !usePermissions || player.hasPermission("tt.help")) {
					sender.sendMessage(new String[]{
						ChatColor.AQUA+"Trusty Trade usage:",
						ChatColor.AQUA+"    /tt - print this help menu"
					});
					// The reload line depends only on tt.reload, while the help and trade lines
					// are shown freely when usePermissions is off.
					if (player == null || player.hasPermission("tt.reload")) {
						sender.sendMessage(ChatColor.AQUA+"    /tt r(eload) - reload the plugin");
					}
					if (player == null || !usePermissions || player.hasPermission("tt.trade")) {
						sender.sendMessage(ChatColor.AQUA+"    /tt t(rade) - invite a player to trade");
					}
					return true;
				} else {
					sender.sendMessage(missingPermissionsMessage);
					return false;
				}
			}
			if (args.length >= 1) {
				// Finds the first invite containing this player by identity and returns right
				// after onAccept, so the loop does not continue afterwards.
				if (args[0].equalsIgnoreCase("a")||args[0].equalsIgnoreCase("accept")) {
					if (player != null) {
						for (TradeInvite invite: invites) {
							for (Player p: invite.getPlayers()) {
								if (p == player) {
									invite.onAccept(p);
									return true;
								}
							}
						}
						sender.sendMessage(noPendingInvitesMessage);
						return false;
					}
					sender.sendMessage(playersOnlySubcommandMessage);
					return false;
				}
				if (args[0].equalsIgnoreCase("d")||args[0].equalsIgnoreCase("decline")) {
					if (player != null) {
						for (TradeInvite invite: invites) {
							for (Player p: invite.getPlayers()) {
								if (p == player) {
									invite.onDecline(p);
									return true;
								}
							}
						}
						sender.sendMessage(noPendingInvitesMessage);
						return false;
					}
					sender.sendMessage(playersOnlySubcommandMessage);
					return false;
				}
				if (args[0].equalsIgnoreCase("t")||args[0].equalsIgnoreCase("trade")||args[0].equalsIgnoreCase("tradewith")) {
					if (player != null) {
						if (!usePermissions || player.hasPermission("tt.trade")) {
							// Accepted forms are /tt t Bob (length 2), /tt t Alice Bob (length 3)
							// and /tt t Alice Bob force (length 4).
							if (args.length == 1 || args.length > 4) {
								sender.sendMessage(getTradeMessageFromPermissions(player));
								return false;
							}
							boolean force = false, sentFromPlayer = true;
							Player inviter, invitie;
							String inviterName, invitieName;
							// With one name the sender invites that player directly;
							// sentFromPlayer stays true, so self wording and the cross-world check
							// apply.
							if (args.length == 2) {
								inviter = player;
								inviterName = player.getName();
								invitie = getPlayerIgnoreCase(invitieName = args[1]);
							}else {
								// Naming two players arranges a trade for others; this is allowed
								// if the sender is one of them or holds tt.trade.other.
								sentFromPlayer = false;
								inviter = getPlayerIgnoreCase(inviterName = args[1]);
								invitie = getPlayerIgnoreCase(invitieName = args[2]);
								if (! (inviter == player || invitie == player || player.hasPermission("tt.trade.other")) ) {
									player.sendMessage(missingPermissionsOtherMessage);
									return false;
								}
								if (args.length == 4) {
									// A fourth word other than force is a usage error, and force
									// itself requires tt.trade.force.
									if (!args[3].equalsIgnoreCase("force")) {
										sender.sendMessage(getTradeMessageFromPermissions(player));
										return false;
									}
									if (!player.hasPermission("tt.trade.force")) {
										player.sendMessage(missingPermissionsMessage);
										return false;
									}
									force = true;
								}
							}
							return tryToStartTrade(sender, inviter, inviterName, invitie, invitieName, sentFromPlayer, force);
						} else {
							sender.sendMessage(missingPermissionsMessage);
							return false;
						}
					} else {
						// Console uses the same layout without permission checks;
						// copyOfRange(args, 1, 3) extracts the two names, and a fourth word other
						// than force just gives a normal invite.
						if (args.length != 3 && args.length != 4) {
							sender.sendMessage(getTradeMessageFromPermissions(player));
							return false;
						}
						return startTradeAsConsole(sender, Arrays.copyOfRange(args, 1, 3), args.length == 4&&args[3].equalsIgnoreCase("force"));
					}
				}
				if (args[0].equalsIgnoreCase("r")||args[0].equalsIgnoreCase("reload")) {
					if (player == null || player.hasPermission("tt.reload")) {
						reload();
						sender.sendMessage("[TrustyTrade] "+ChatColor.GREEN+"Reloading complete!");
						// Console senders already saw the reply, so the console is told separately
						// only when an in-game sender reloaded.
						if (!(sender instanceof ConsoleCommandSender)) {
							print(ChatColor.GREEN+"Reloading complete!");
						}
						return true;
					} else {
						sender.sendMessage(missingPermissionsMessage);
						return false;
					}
				}
				// Reached for any unrecognised first word; the method then ends with false.
				sender.sendMessage(subcommandNotFound);
			}
		}else if (commandLabel.equalsIgnoreCase("trade")) {//"/trade <player>" or "/trade <player1> <player2> [force]"
			if (player != null) {
				if (!usePermissions || player.hasPermission("tt.trade")) {
					// /trade takes the /tt t forms without the subcommand word: /trade Bob, /trade
					// Alice Bob, /trade Alice Bob force.
					if (args.length == 0 || args.length > 3) {
						sender.sendMessage(getTradeMessageFromPermissions(player));
						return false;
					}
					boolean force = false, sentFromPlayer = true;
					Player inviter, invitie;
					String inviterName, invitieName;
					if (args.length == 1) {
						inviter = player;
						inviterName = player.getName();
						invitie = getPlayerIgnoreCase(invitieName = args[0]);
					}else {
						sentFromPlayer = false;
						inviter = getPlayerIgnoreCase(inviterName = args[0]);
						invitie = getPlayerIgnoreCase(invitieName = args[1]);
						if (! (inviter == player || invitie == player || player.hasPermission("tt.trade.other")) ) {
							player.sendMessage(missingPermissionsOtherMessage);
							return false;
						}
						if (args.length == 3) {
							if (!args[2].equalsIgnoreCase("force")) {
								sender.sendMessage(getTradeMessageFromPermissions(player));
								return false;
							}
							if (!player.hasPermission("tt.trade.force")) {
								player.sendMessage(missingPermissionsMessage);
								return false;
							}
							force = true;
						}
					}
					return tryToStartTrade(sender, inviter, inviterName, invitie, invitieName, sentFromPlayer, force);
				} else {
					sender.sendMessage(missingPermissionsMessage);
					return false;
				}
			} else {
				if (args.length != 2 && args.length != 3) {
					sender.sendMessage(ChatColor.YELLOW+"usage: /trade [player1] [player2] <force>");
					return false;
				}
				// Console form is /trade Alice Bob [force]; copyOfRange(args, 0, 2) takes the two
				// names.
				return startTradeAsConsole(sender, Arrays.copyOfRange(args, 0, 2), args.length == 3&&args[2].equalsIgnoreCase("force"));
			}
		}
		// Returning false tells Bukkit the command failed, which prints the usage text registered
		// for the command.
		return false;
	}
	/**
	 * Without tt.trade.other only the single-name form is shown; with it but without
	 * tt.trade.force the two-name form; a null player or full rights gets the force form.
	 */
	public String getTradeMessageFromPermissions(Player player) {
		if (player != null) {
			if (!player.hasPermission("tt.trade.other")) return ChatColor.YELLOW+"usage: /trade <player>";
			if (!player.hasPermission("tt.trade.force")) return ChatColor.YELLOW+"usage: /trade <player1> [player2]";
		}
		return ChatColor.YELLOW+"usage: /trade <player1> [player2] [force]";
	}
	/**
	 * Returns null when a trade may be requested, otherwise the first applicable reason; the check
	 * order decides which message wins, so an offline p1 is reported first. includingSelf means p1
	 * is the sender, selecting self-worded messages and enabling the cross-world check.
	 */
	public String getMessageFromPlayers(Player p1, String p1Name, Player p2, String p2Name, boolean includingSelf) {
		String res = null;
		if (p1 == null) {
			res = offlineMessage.replace("[player]", p1Name);
		} else if (p2 == null) {
			res = offlineMessage.replace("[player]", p2Name);
		} else if (p1.equals(p2)) {
			res = includingSelf?selfTradeMessage:selfTradeMessageOther;
		} else if (isInTrade(p1)) {
			res = inTradeMessage.replace("[player]", p1Name);
		} else if (getInviteForPlayer(p1) != null) {
			// replace binds only to the second operand, so the self-worded message is sent as
			// stored.
			res = includingSelf?alreadyInvitedSelfMessage:alreadyInvitedMessage.replace("[player]", p1Name);
		} else if (isInTrade(p2)) {
			res = inTradeMessage.replace("[player]", p2Name);
		} else if (getInviteForPlayer(p2) != null) {
			res = alreadyInvitedMessage.replace("[player]", p2Name);
		} else if (
			includingSelf &&
			!p1.getWorld().equals(p2.getWorld()) &&
			!allowTradesAcrossWorlds &&
			usePermissions &&
			!p1.hasPermission("tt.trade.mulitiworld")
		) {
			res = missingPermissionsAcrossWorldsMessage;
		}
		return res;
	}
	/**
	 * Expects exactly two names; on a wrong count it writes the arguments and the current stack
	 * trace to the log only and returns false.
	 */
	public boolean startTradeAsConsole(CommandSender sender, String[] args, boolean force) {
		if (args.length != 2) {
			debug("Couldn't start the trade, invalid number of arguments given("+args.length+" instead of 2)...", DebugType.LOG_ONLY);
			String str = "    {";
			for (String arg: args) str+="    \""+arg+'"';
			debug(str+"    }", DebugType.LOG_ONLY);
			debug(new Exception().getStackTrace(), "        ");
			return false;
		}
		Player p1 = getPlayerIgnoreCase(args[0]), p2 = getPlayerIgnoreCase(args[1]);
		// sentFromPlayer false yields a sendToBoth or force invite and skips self wording and the
		// cross-world check.
		return tryToStartTrade(sender, p1, args[0], p2, args[1], false, force);
	}
	/**
	 * Overload that never forces the invite.
	 */
	boolean tryToStartTrade(CommandSender sender, Player p1, String p1Name, Player p2, String p2Name, boolean sentFromPlayer) {
		return tryToStartTrade(sender, p1, p1Name, p2, p2Name, sentFromPlayer, false);
	}
	/**
	 * The invite type is force when forced, sendToOne for a player's own request, and sendToBoth
	 * when a third party or the console arranges it.
	 */
	boolean tryToStartTrade(CommandSender sender, Player p1, String p1Name, Player p2, String p2Name, boolean sentFromPlayer, boolean force) {
		String msg = getMessageFromPlayers(p1, p1Name, p2, p2Name, sentFromPlayer);
		//0. if no msg detected
		if (msg == null) {
			//1. add invite
			invites.add(new TradeInvite(this, p1, p2, force?TradeInvite.InviteType.force:(sentFromPlayer?TradeInvite.InviteType.sendToOne:TradeInvite.InviteType.sendToBoth)));
			sender.sendMessage(sentMessage);
			return true;
		} else {
			//2. check if the sender is awaiting confirmation from the other and send what's happening
			if (getInviteForPlayer(p2) != null && p1 == getInviteForPlayer(p2).getPlayerOtherThan(p2)) {
				TradeInvite ti = getInviteForPlayer(p2);
				if (sentFromPlayer && !ti.hasAccepted(p1)) {
					ti.onAccept(p1);
				}else sender.sendMessage(ti.getStatus());
			} else sender.sendMessage(msg);
			// Every path through this branch returns false, including the one that accepts.
			return false;
		}
	}
	public ConfigurationSection getPluginConfig(String moduleName) {
		// Loads config.yml from the data folder on each call instead of JavaPlugin's cached
		// getConfig; a missing section gives null.
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")).getConfigurationSection(moduleName);
	}
	public String localizedString(String str) {
		// localization.yml is parsed again for every key, so each message load reads the file.
		String res = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "localization.yml")).getConfigurationSection("localization").getString(str);
		return res!=null?res:str;
	}
	/**
	 * "red wool" becomes RED_WOOL; in "stone:1" the part after the colon becomes the data value.
	 * Unknown materials give an AIR stack, not null, and a non-numeric suffix makes parseInt throw
	 * NumberFormatException.
	 */
	public static ItemStack StringToItemStack(String data) {
		String str = data.toUpperCase().replace(" ", "_");
		ItemStack res = null;
		if (str.contains(":")) {
			Material mat = Material.getMaterial(str.substring(0, str.indexOf(':')));
			if (mat != null) res = new ItemStack(mat, 1, (short)Integer.parseInt(str.substring(str.indexOf(':')+1)));
		}else {
			Material mat = Material.getMaterial(str);
			if (mat != null) res = new ItemStack(mat);
		}
		return res==null?new ItemStack(Material.AIR):res;
	}
	public String formatChat(String str) {
		// ^ is the colour prefix, so "^aReady" becomes green "Ready".
		return ChatColor.translateAlternateColorCodes('^', str);
	}
	public Player getPlayer(String name) {
		return getServer().getPlayerExact(name);
	}
	public Player getPlayerIgnoreCase(String name) {
		// Unlike getPlayerExact, Server.getPlayer does not require the exact name and ignores
		// case; either returns null for no online match, which getMessageFromPlayers reports as
		// offline.
		return getServer().getPlayer(name);
	}
	public void addTrade(Trade trade) {
		// No duplicate or availability check is made here.
		trades.add(trade);
	}
	public void addInvitation(TradeInvite inv) {
		invites.add(inv);
	}
	public void removeTrade(Trade trade) {
		removeTrade(trade, null);
	}
	/**
	 * Holds players whose inventory removeTrade is closing; isInTrade treats them as not trading.
	 */
	ArrayList<Player> closingPlayers = new ArrayList<Player>();
	private File debugFile;
	public void removeTrade(Trade trade, Player argP) {
		for (Player player: trade.getPlayers()) {
			TradeHolder th = trade.getHolderForPlayer(player);
			if (th != null) {
				// Items are returned before the holder inventory is cleared, since clearing first
				// would destroy them.
				th.returnItemsToPlayer(player, false);
				th.getInventory().clear();
			}
			//players in closingPlayers count as not trading while their inventory is being closed
			closingPlayers.add(player);
			// closeInventory fires the inventory close event at once; while it runs, closingPlayers makes
			// isInTrade report false for this player, so code reacting to the close does not treat
			// the trade as still active.
			player.closeInventory();
			closingPlayers.remove(player);
		}
		// The trade leaves the list only after every player's inventory is closed, so during those
		// close events getTradeForPlayer still finds it.
		trades.remove(trade);
	}
	public void removeInvitation(TradeInvite invite) {
		// Discarded silently, with an empty message and no recipients, before leaving the list.
		invite.discard("", TradeInvite.MessageReciver.NONE, true);
		invites.remove(invite);
	}
	public boolean isAvailable(Player player) {
		// A player is available only with no active trade and no pending invite.
		if (isInTrade(player) || getInviteForPlayer(player) != null) return false;
		return true;
	}
	public boolean isInTrade(Player player) {
		// Checked first so a player being closed out reads as free even though the trade is still
		// listed.
		if (closingPlayers.contains(player)) return false;
		if (getTradeForPlayer(player) == null) return false;
		return true;
	}
	public TradeInvite getInviteForPlayer(Player player) {
		// Identity comparison; the first invite containing the player is returned.
		for (TradeInvite invite: invites) {
			for (Player p: invite.getPlayers()) {
				if(player == p) {
					return invite;
				}
			}
		}
		return null;
	}
	public Trade getTradeForPlayer(Player player) {
		for (Trade trade: trades) {
			for (Player p: trade.getPlayers()) {
				if (player == p) {
					return trade;
				}
			}
		}
		return null;
	}
	
	//DEBUG HELPER FUNCTIONS
	public void print(String text) {
		getServer().getConsoleSender().sendMessage("[TrustyTrade] "+text);
	}
	public void debug(String text) {
		debug(text, DebugType.CONSOLE_AND_LOG);
	}
	public void debug(StackTraceElement[] stacktrace,String pretext) {
		// Each frame becomes its own log-only line with the given indent.
		for (StackTraceElement ste: stacktrace) debug(pretext+ste.toString(), DebugType.LOG_ONLY);
	}
	public void debug(StackTraceElement[] stacktrace) {
		debug(stacktrace, "");
	}
	public void debug(String text, DebugType type) {
		// Nothing is written unless debug is on; console output also needs debugToConsole and file
		// output needs debugLog.
		if (debug) {
			if (type.name().contains("CONSOLE") && debugToConsole) print(ChatColor.GOLD+"[debug] "+ChatColor.RESET+text);
			if (type.name().contains("LOG") && debugLog) {
				try {
					// The file is opened in append mode for each message, and colour codes are
					// stripped so the log holds plain text.
					FileOutputStream fos = new FileOutputStream(debugFile, true);
					fos.write((ChatColor.stripColor(text)+'\n').getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//VAULT HELPER FUNCTIONS
	private boolean hasEconomy() {
		// Uses the usingVault value load stored from config.
		if (!usingVault) return false;
		try {
			if (getEconomy() != null) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			print(ChatColor.RED+"Vault not found!");
			return false;
		}
	}
	public Object getEconomy() {
		Economy economy = null;
		// Asks Bukkit's services manager for the registered Economy provider; the registration is
		// null when no plugin registered one.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		// A missing provider is reported on the console and logged with a stack trace.
		if (economy == null) {
			print(ChatColor.RED+"No Vault economy plugin found!");
			debug("No Vault economy plugin found!", DebugType.LOG_ONLY);
			debug(new Exception().getStackTrace(), "    ");
		}
		return economy;
	}
}
