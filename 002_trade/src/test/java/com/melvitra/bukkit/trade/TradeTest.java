/*
 * Checks the TrustyTrade plug-in end to end. Each test builds a new Server with four players, can
 * rewrite default config lines, registers an Economy if one is given, and only then loads and
 * enables the plug-in from the compiled classes. The tests dispatch /tt and /trade, fire
 * interaction, damage, targeting and drag events, click raw slots of the trade window and advance
 * the scheduler with tick. They then check chat, window contents, inventories and balances. Ticks
 * matter: a forced invite is removed one tick later, invites time out by tick count, and money
 * panels are read after a tick.
 */
package com.melvitra.bukkit.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in as the stand-in server loads it from target/classes and enables it.
 */
class TradeTest {
	/**
	 * Each refused command ends with this line, which refusal relies on.
	 */
	static final String USAGE = "/tt [help|accept|decline|trade <player>|reload]";
	static final ItemStack GOLD = new ItemStack(Material.GOLD_INGOT, 5);
	@TempDir
	File dir;
	Server server;
	ConsoleCommandSender console;
	PluginBase plugin;
	Player alice, bob, carol, dave;

	@BeforeEach
	void start() {
		server = new Server(dir);
		console = server.getConsoleSender();
		alice = server.join("alice");
		bob = server.join("bob");
		carol = server.join("carol");
		dave = server.join("dave");
	}

	@AfterEach
	void stop() {
		server.getPluginManager().disablePlugin(plugin);
	}

	/**
	 * The economy must be registered before enable, when the plug-in looks for one; null leaves
	 * none, and the plug-in logs that.
	 */
	void enable(Economy economy) throws Exception {
		if (economy != null)
			server.getServicesManager().register(Economy.class, economy);
		plugin = (PluginBase) server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(plugin);
	}

	/** Writes the config, the default one with the given pairs of lines replaced. */
	void config(String... fromTo) throws IOException {
		// Arguments are from, to pairs applied in turn, each seeing earlier replacements; every
		// from must be present, and an odd count fails on the missing partner.
		Path config = dir.toPath().resolve("plugins/TrustyTrade/config.yml");
		Files.createDirectories(config.getParent());
		String yml = Files.readString(Path.of("src/main/resources/config.yml"));
		for (int i = 0; i < fromTo.length; i += 2) {
			assertTrue(yml.contains(fromTo[i]));
			yml = yml.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.writeString(config, yml);
	}

	void run(CommandSender sender, String line) {
		server.dispatchCommand(sender, line);
	}

	static List<String> plain(List<String> messages) {
		List<String> list = new ArrayList<>();
		messages.forEach(m -> list.add(ChatColor.stripColor(m)));
		return list;
	}

	static String last(List<String> messages) {
		return ChatColor.stripColor(messages.get(messages.size() - 1));
	}

	/** The message before the usage line that a refused command ends with. */
	static String refusal(List<String> messages) {
		// Needs at least two messages with the usage line last; returns the reason just above it.
		assertTrue(last(messages).startsWith("/"));
		return ChatColor.stripColor(messages.get(messages.size() - 2));
	}

	static String name(Inventory window, int slot) {
		return ChatColor.stripColor(window.getItem(slot).getItemMeta().getDisplayName());
	}

	/** Forces a trade from the console; alice puts the GOLD from her inventory into her offer. */
	void tradeWithGoldOffered() {
		// The gold sits in alice's slot 1. The raw slot one past the window's size picks it up and
		// the click on 0 puts it into her first offer slot; the tick lets the forced invite's
		// deferred removal run.
		alice.getInventory().setItem(1, GOLD);
		run(console, "trade alice bob force");
		alice.click(alice.getOpenInventory().getSize() + 1, ClickType.LEFT);
		alice.click(0, ClickType.LEFT);
		server.tick();
	}

	/**
	 * rows 6 survives enable, so an existing config is kept. The localization file is created, its
	 * coloured message is read, and the registered economy sets usingVault.
	 */
	@Test
	void enableWritesFilesKeepsEditsAndHooksTheEconomy() throws Exception {
		config("rows: 5", "rows: 6");
		enable(new MemoryEconomy(100));
		assertTrue(Files.readString(dir.toPath().resolve("plugins/TrustyTrade/config.yml")).contains("rows: 6"));
		assertTrue(new File(dir, "plugins/TrustyTrade/localization.yml").isFile());
		assertEquals(6, plugin.tradeRows);
		assertEquals(ChatColor.GREEN + "Trade request sent.", plugin.sentMessage);
		assertTrue(plugin.usingVault);
		assertTrue(plain(console.getMessages()).contains("[TrustyTrade] Successfully hooked into a Vault economy!"));
	}

	@Test
	void runsWithoutAnEconomyAndLogsDebugLinesToItsFile() throws Exception {
		config("debug: false", "debug: true", "create log: false", "create log: true");
		enable(null);
		assertFalse(plugin.usingVault);
		assertTrue(plain(console.getMessages()).contains("[TrustyTrade] No Vault economy plugin found!"));
		run(console, "trade alice bob force");
		String log = Files.readString(dir.toPath().resolve("plugins/TrustyTrade/debug.log"));
		assertTrue(log.startsWith("Started debugging for session"));
		assertTrue(log.contains("A trade was started between alice and bob"));
	}

	/**
	 * With permission checks on, help shows only what the player may use, the trustytrade alias
	 * gives the same help, and bob without tt.help is refused.
	 */
	@Test
	void helpListsWhatThePlayerMayUse() throws Exception {
		config("use permissions: false", "use permissions: true");
		enable(null);
		alice.setPermission("tt.help", true);
		run(alice, "tt help");
		assertEquals(List.of("Trusty Trade usage:", "    /tt - print this help menu"), plain(alice.getMessages()));
		alice.getMessages().clear();
		alice.setPermission("tt.reload", true);
		alice.setPermission("tt.trade", true);
		run(alice, "trustytrade");
		assertEquals(List.of("Trusty Trade usage:", "    /tt - print this help menu", "    /tt r(eload) - reload the plugin",
				"    /tt t(rade) - invite a player to trade"), plain(alice.getMessages()));
		run(bob, "tt");
		assertEquals(List.of("You don't have permission to do that!", USAGE), plain(bob.getMessages()));
	}

	/**
	 * Reload is refused although the default has use permissions false, so tt.reload is checked
	 * anyway. rows 7 is written after enable, so only the reload reads it; r works, and the
	 * console ends with two confirmations.
	 */
	@Test
	void reloadNeedsPermissionOrTheConsole() throws Exception {
		enable(null);
		run(alice, "tt reload");
		assertEquals(List.of("You don't have permission to do that!", USAGE), plain(alice.getMessages()));
		config("rows: 5", "rows: 7");
		alice.setPermission("tt.reload", true);
		run(alice, "tt r");
		assertEquals("[TrustyTrade] Reloading complete!", last(alice.getMessages()));
		assertEquals("[TrustyTrade] Reloading complete!", last(console.getMessages()));
		assertEquals(7, plugin.tradeRows);
		run(console, "tt reload");
		assertEquals(2, plain(console.getMessages()).stream().filter("[TrustyTrade] Reloading complete!"::equals).count());
		assertTrue(plugin.isEnabled());
	}

	/**
	 * Refusals in order: no tt.trade, target offline, self, inviter pending, target pending,
	 * target trading. Another world needs tt.trade.mulitiworld, used exactly as written.
	 */
	@Test
	void invitingAPlayerAndTheRefusals() throws Exception {
		config("use permissions: false", "use permissions: true");
		enable(null);
		Player erin = server.join("erin");
		run(erin, "trade bob");
		assertEquals("You don't have permission to do that!", refusal(erin.getMessages()));
		for (Player p : List.of(alice, bob, carol, dave, erin))
			p.setPermission("tt.trade", true);
		run(alice, "trade bob");
		assertEquals("Trade request sent.", last(alice.getMessages()));
		assertEquals("alice wants to trade with you. Type /tt accept or /tt decline.", last(bob.getMessages()));
		run(carol, "trade nobody");
		assertEquals("nobody is not online.", refusal(carol.getMessages()));
		run(carol, "tt trade carol");
		assertEquals("You can't trade with yourself!", refusal(carol.getMessages()));
		run(alice, "trade carol");
		assertEquals("You already have a pending trade request.", refusal(alice.getMessages()));
		run(carol, "trade bob");
		assertEquals("bob already has a pending trade request.", refusal(carol.getMessages()));
		run(console, "trade carol dave force");
		run(erin, "trade carol");
		assertEquals("carol is already trading.", refusal(erin.getMessages()));

		Player frank = server.join("frank");
		frank.teleport(new Location(server.createWorld("nether"), 0, 64, 0));
		run(erin, "trade frank");
		assertEquals("You can't trade with players in other worlds!", refusal(erin.getMessages()));
		erin.setPermission("tt.trade.mulitiworld", true);
		run(erin, "tt t frank");
		assertEquals("Trade request sent.", last(erin.getMessages()));
	}

	/**
	 * Under the default config, making others trade needs tt.trade.other and force needs
	 * tt.trade.force. Without force both are invited, and after both accept the title lists the
	 * first-named player first.
	 */
	@Test
	void invitingOtherPlayersAndFromTheConsole() throws Exception {
		enable(null);
		run(alice, "trade bob carol");
		assertEquals("You can't make other players trade!", refusal(alice.getMessages()));
		alice.setPermission("tt.trade.other", true);
		run(alice, "trade bob carol force");
		assertEquals("You don't have permission to do that!", refusal(alice.getMessages()));
		run(alice, "trade bob carol");
		assertEquals("carol wants to trade with you. Type /tt accept or /tt decline.", last(bob.getMessages()));
		assertEquals("bob wants to trade with you. Type /tt accept or /tt decline.", last(carol.getMessages()));
		run(bob, "tt accept");
		assertEquals("Waiting for carol to accept the trade.", last(bob.getMessages()));
		run(carol, "tt accept");
		assertEquals("Trade: bob - carol", bob.getOpenInventory().getTitle());

		alice.setPermission("tt.trade.force", true);
		// Forcing a trade that includes the sender opens it at once; the invite is gone only after
		// the next tick.
		run(alice, "trade alice dave force");
		assertEquals("Trade: alice - dave", alice.getOpenInventory().getTitle());
		server.tick();
		assertNull(plugin.getInviteForPlayer(alice));

		run(console, "trade alice");
		assertEquals("usage: /trade [player1] [player2] <force>", refusal(console.getMessages()));
		Player erin = server.join("erin"), frank = server.join("frank");
		run(console, "tt trade erin frank");
		assertEquals("Trade request sent.", last(console.getMessages()));
		assertEquals("frank wants to trade with you. Type /tt accept or /tt decline.", last(erin.getMessages()));
	}

	/**
	 * Accepting with nothing pending, or from the console, is refused. Declining informs both
	 * sides and drops the invite, accepting titles each window from its owner's side, and inviting
	 * back someone who invited you starts the trade.
	 */
	@Test
	void acceptingDecliningAndInvitingBack() throws Exception {
		enable(null);
		run(bob, "tt accept");
		assertEquals(List.of("You have no pending trade requests.", USAGE), plain(bob.getMessages()));
		run(console, "tt a");
		assertEquals("Only players can use that subcommand.", refusal(console.getMessages()));

		run(alice, "trade bob");
		run(bob, "tt d");
		assertEquals("You declined the trade with alice.", last(bob.getMessages()));
		assertEquals("bob declined the trade.", last(alice.getMessages()));
		assertNull(plugin.getInviteForPlayer(alice));

		run(alice, "trade bob");
		run(bob, "tt a");
		assertEquals("The trade with bob has started!", last(alice.getMessages()));
		assertEquals("The trade with alice has started!", last(bob.getMessages()));
		assertEquals("Trade: alice - bob", alice.getOpenInventory().getTitle());
		assertEquals("Trade: bob - alice", bob.getOpenInventory().getTitle());

		run(carol, "trade dave");
		run(dave, "trade carol");
		assertTrue(plugin.isInTrade(carol) && plugin.isInTrade(dave));
	}

	/**
	 * With 30 seconds at 20 ticks, the invite survives 599 ticks and the 600th discards it,
	 * telling both players.
	 */
	@Test
	void anUnansweredInviteTimesOut() throws Exception {
		enable(null);
		run(alice, "trade bob");
		for (int tick = 1; tick < 30 * 20; tick++)
			server.tick();
		assertNotNull(plugin.getInviteForPlayer(alice));
		server.tick();
		assertEquals("The trade request with bob timed out.", last(alice.getMessages()));
		assertEquals("The trade request with alice timed out.", last(bob.getMessages()));
		assertNull(plugin.getInviteForPlayer(bob));
	}

	/**
	 * One event fired three times: without sneaking nothing happens, sneaking without
	 * tt.trade.interact still invites no one, and with it the event is cancelled and bob invited.
	 */
	@Test
	void rightClickingAPlayerInvitesThem() throws Exception {
		config("use permissions: false", "use permissions: true");
		enable(null);
		PlayerInteractEntityEvent click = new PlayerInteractEntityEvent(alice, bob);
		server.getPluginManager().callEvent(click);
		alice.setSneaking(true);
		server.getPluginManager().callEvent(click);
		assertFalse(click.isCancelled());
		assertNull(plugin.getInviteForPlayer(bob));
		alice.setPermission("tt.trade.interact", true);
		server.getPluginManager().callEvent(click);
		assertTrue(click.isCancelled());
		assertEquals("alice wants to trade with you. Type /tt accept or /tt decline.", last(bob.getMessages()));
	}

	/**
	 * alice's offer slot 0 appears at bob's slot 5. Clicking it leaves his cursor empty and the
	 * gold in place, 13 accepts and turns to wool, and drags are cancelled. Slot 31 shows the
	 * other side's state and 4 one's own.
	 */
	@Test
	void theTradeWindowMirrorsOffersAndExchangesThem() throws Exception {
		enable(null);
		tradeWithGoldOffered();
		Inventory aliceView = alice.getOpenInventory(), bobView = bob.getOpenInventory();
		assertEquals(GOLD, bobView.getItem(5));
		bob.click(5, ClickType.LEFT);
		bob.click(13, ClickType.LEFT);
		assertEquals(Material.AIR, bob.getItemOnCursor().getType());
		assertEquals(GOLD, bobView.getItem(5));
		assertEquals(Material.WOOL, bobView.getItem(13).getType());
		InventoryDragEvent drag = new InventoryDragEvent(bob, bobView, Set.of(6));
		server.getPluginManager().callEvent(drag);
		assertTrue(drag.isCancelled());
		assertEquals("bob accepted", name(aliceView, 31));
		assertEquals("You accepted", name(bobView, 4));

		// Taking gold out clears bob's acceptance, and a double click with gold on the cursor
		// clears it too.
		alice.click(0, ClickType.LEFT);
		assertEquals("bob has not accepted yet", name(aliceView, 31));
		alice.click(0, ClickType.LEFT);
		bob.click(13, ClickType.LEFT);
		alice.setItemOnCursor(new ItemStack(Material.GOLD_INGOT));
		alice.click(0, ClickType.DOUBLE_CLICK);
		assertEquals("bob has not accepted yet", name(aliceView, 31));
		// The cursor's one gold joins the 5, so bob gets 6 in slot 0, both windows close and the
		// trade is removed.
		alice.click(0, ClickType.LEFT);
		server.tick();
		alice.click(13, ClickType.LEFT);
		bob.click(13, ClickType.LEFT);
		assertNull(alice.getOpenInventory());
		assertNull(bob.getOpenInventory());
		assertEquals(new ItemStack(Material.GOLD_INGOT, 6), bob.getInventory().getItem(0));
		assertNull(alice.getInventory().getItem(1));
		assertNull(plugin.getTradeForPlayer(alice));
	}

	/**
	 * Slot 22 denies, and alice's gold returns to her slot 0, not slot 1. Closing her window also
	 * closes bob's and gives him nothing.
	 */
	@Test
	void denyingOrClosingGivesEachTheirOwnItemsBack() throws Exception {
		enable(null);
		tradeWithGoldOffered();
		bob.click(22, ClickType.LEFT);
		assertNull(alice.getOpenInventory());
		assertNull(bob.getOpenInventory());
		assertEquals(GOLD, alice.getInventory().getItem(0));

		alice.getInventory().clear();
		tradeWithGoldOffered();
		alice.closeInventory();
		assertNull(bob.getOpenInventory());
		assertEquals(GOLD, alice.getInventory().getItem(0));
		assertNull(bob.getInventory().getItem(0));
	}

	/**
	 * Both players start with 100. Slot 42 adds 10 and 41 adds 1: 2*10 - 1 = 19, shown as give and
	 * get. Slot 36 clears, after which no money shows at all.
	 */
	@Test
	void moneyOffersMoveTheNetDifference() throws Exception {
		MemoryEconomy economy = new MemoryEconomy(100);
		enable(economy);
		run(console, "trade alice bob force");
		Inventory aliceView = alice.getOpenInventory(), bobView = bob.getOpenInventory();
		alice.click(42, ClickType.LEFT);
		alice.click(42, ClickType.LEFT);
		bob.click(41, ClickType.LEFT);
		server.tick();
		assertEquals("You give $19", name(aliceView, 40));
		assertEquals("You get $19", name(bobView, 40));
		alice.click(36, ClickType.LEFT);
		server.tick();
		assertEquals("No money offered", name(aliceView, 40));

		// Slot 44 pushes alice's offer past her 100, so her accept is refused with a message, bob
		// sees her not accepted, and her balance stays 100.
		alice.click(44, ClickType.LEFT);
		server.tick();
		alice.click(13, ClickType.LEFT);
		bob.click(13, ClickType.LEFT);
		assertEquals("You do not have enough money for this trade.", last(alice.getMessages()));
		assertEquals("alice has not accepted yet", name(bobView, 31));
		assertEquals(100, economy.getBalance("alice"));

		// One click on 42 offers 10, and the completed trade turns 100 and 100 into 90 and 110.
		alice.click(36, ClickType.LEFT);
		alice.click(42, ClickType.LEFT);
		server.tick();
		alice.click(13, ClickType.LEFT);
		bob.click(13, ClickType.LEFT);
		assertNull(alice.getOpenInventory());
		assertEquals(90, economy.getBalance("alice"));
		assertEquals(110, economy.getBalance("bob"));
	}

	/**
	 * Only alice is both trading and holding tt.trade.invincible, and only her events are
	 * cancelled; bob trades without it and carol has it without trading.
	 */
	@Test
	void tradingPlayersAreInvincible() throws Exception {
		config("use permissions: false", "use permissions: true");
		enable(null);
		alice.setPermission("tt.trade.invincible", true);
		carol.setPermission("tt.trade.invincible", true);
		EntityDamageEvent outsideATrade = new EntityDamageEvent(alice);
		server.getPluginManager().callEvent(outsideATrade);
		assertFalse(outsideATrade.isCancelled());
		run(console, "trade alice bob force");
		Monster zombie = new Monster(EntityType.ZOMBIE);
		for (Event hit : List.of(new EntityDamageEvent(alice), new EntityTargetEvent(zombie, alice))) {
			server.getPluginManager().callEvent(hit);
			assertTrue(hit.isCancelled());
		}
		for (Event hit : List.of(new EntityDamageEvent(bob), new EntityTargetEvent(zombie, bob), new EntityDamageEvent(carol),
				new EntityTargetEvent(zombie, carol))) {
			server.getPluginManager().callEvent(hit);
			assertFalse(hit.isCancelled());
		}
	}

	/**
	 * Disabling closes windows and returns offers, and carol's invite does not survive a
	 * re-enable, so dave's accept finds nothing.
	 */
	@Test
	void disableDiscardsInvitesAndEndsTrades() throws Exception {
		enable(null);
		tradeWithGoldOffered();
		run(carol, "trade dave");
		server.getPluginManager().disablePlugin(plugin);
		assertNull(alice.getOpenInventory());
		assertNull(bob.getOpenInventory());
		assertEquals(GOLD, alice.getInventory().getItem(0));
		server.getPluginManager().enablePlugin(plugin);
		run(dave, "tt accept");
		assertTrue(plain(dave.getMessages()).contains("You have no pending trade requests."));
	}
}
