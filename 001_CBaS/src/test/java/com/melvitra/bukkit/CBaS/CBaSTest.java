/*
 * Checks the CBaS plug-in end to end. Each test builds a new Server over a JUnit temporary
 * directory, joins alice and bob, can rewrite one line of the default config, and then loads and
 * enables the plug-in from the compiled classes. The tests dispatch commands, fire place, break
 * and interact events, craft 3x3 grids and push command block edit packets through ProtocolLib.
 * They then check messages, block state, metadata, drops and the per-player owner files under
 * plugins/CBaS/cbs. The order matters: config must be written before enable, and every test calls
 * enable because stop disables the stored plugin.
 */
package com.melvitra.bukkit.CBaS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.nbt.NbtCompound;

/**
 * The plug-in as the stand-in server loads it from target/classes and enables it.
 */
class CBaSTest {
	/**
	 * Short names so a craft call can spell out a 3x3 grid cell by cell; an R ring makes a command
	 * block and an F ring a spawner.
	 */
	static final Material R = Material.REDSTONE_BLOCK, F = Material.IRON_FENCE;
	/**
	 * One ProtocolLib manager for the test; receivePacket and sendPacket return booleans that the
	 * tests assert on.
	 */
	final ProtocolManager packets = ProtocolLibrary.getProtocolManager();
	/**
	 * JUnit makes a new empty directory for each test, and the server keeps its data there, so
	 * plugins/CBaS starts empty unless config writes into it.
	 */
	@TempDir
	File dir;
	Server server;
	World world;
	PluginBase plugin;
	Player alice, bob;

	/**
	 * Builds players but no plug-in yet, so a test can still change config.yml before enable reads
	 * it.
	 */
	@BeforeEach
	void start() {
		server = new Server(dir);
		world = server.getWorld("world");
		alice = server.join("alice");
		bob = server.join("bob");
	}

	@AfterEach
	void stop() {
		server.getPluginManager().disablePlugin(plugin);
	}

	/**
	 * Loads the build output folder, so the plug-in must be compiled into target/classes before
	 * these tests run.
	 */
	void enable() throws Exception {
		plugin = (PluginBase) server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(plugin);
	}

	/** Writes the default config with one line changed. */
	void config(String from, String to) throws IOException {
		// The plug-in's data folder under the server directory; writing here before enable means
		// enable finds this file and reads the changed value.
		Path config = dir.toPath().resolve("plugins/CBaS/config.yml");
		Files.createDirectories(config.getParent());
		String yml = Files.readString(Path.of("src/main/resources/config.yml"));
		// Fails loudly if the shipped default no longer holds the exact text, since replace would
		// otherwise leave it unchanged and the test would run on defaults.
		assertTrue(yml.contains(from));
		Files.writeString(config, yml.replace(from, to));
	}

	int recipes() {
		int n = 0;
		// The iterator advances in the update clause, so the body only counts; recipes a test adds
		// are counted too.
		for (Iterator<Recipe> it = server.recipeIterator(); it.hasNext(); it.next())
			n++;
		return n;
	}

	static List<String> plain(List<String> messages) {
		List<String> list = new ArrayList<>();
		messages.forEach(m -> list.add(ChatColor.stripColor(m)));
		return list;
	}

	static String last(Player player) {
		return ChatColor.stripColor(player.getMessages().get(player.getMessages().size() - 1));
	}

	/**
	 * The block is given its type first and the place event is fired after, so the listener sees
	 * the final block; y 64 and z 0 are fixed, matching what edit writes.
	 */
	Block place(Player player, Material type, int x) {
		Block block = world.getBlockAt(x, 64, 0);
		block.setType(type);
		server.getPluginManager().callEvent(new BlockPlaceEvent(block, player));
		return block;
	}

	BlockBreakEvent breakBlock(Player player, Block block) {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		server.getPluginManager().callEvent(event);
		return event;
	}

	PlayerInteractEvent punch(Player player, Block block) {
		PlayerInteractEvent event = new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block);
		server.getPluginManager().callEvent(event);
		return event;
	}

	/** The packet a client sends when the player edits the command block at x, 64, 0. */
	static PacketContainer edit(int x, String command) {
		// Layout: a zero byte, then x, y and z as big-endian ints (ByteBuffer's default order),
		// then one length byte, then the command, so the size is 1+12+1 = 14 plus the command;
		// edit(1, "say &ahi") gives 22 bytes.
		ByteBuffer bytes = ByteBuffer.allocate(14 + command.length());
		bytes.put((byte) 0).putInt(x).putInt(64).putInt(0).put((byte) command.length()).put(command.getBytes());
		PacketContainer packet = new PacketContainer(PacketType.Play.Client.CUSTOM_PAYLOAD);
		packet.getStrings().write(0, "MC|AdvCdm");
		packet.getByteArrays().write(0, bytes.array());
		return packet;
	}

	static String command(Block block) {
		return ((CommandBlock) block.getState()).getCommand();
	}

	/**
	 * Owners survive a restart: after alice places at x 1 her file under cbs is non-empty, and a
	 * second Server on the same directory, once the plug-in is enabled again, gives that block her
	 * PlayerID metadata.
	 */
	@Test
	void enableWritesConfigRegistersRecipesAndRestoresOwners() throws Exception {
		enable();
		assertTrue(new File(dir, "plugins/CBaS/config.yml").isFile());
		assertEquals(2, recipes());
		Block far = server.createWorld("nether").getBlockAt(0, 64, 0);
		far.setType(Material.COMMAND);
		server.getPluginManager().callEvent(new BlockPlaceEvent(far, alice));
		place(alice, Material.COMMAND, 1);
		assertTrue(new File(dir, "plugins/CBaS/cbs/" + alice.getUniqueId() + ".csv").length() > 0);
		assertTrue(packets.receivePacket(alice, edit(1, "")));
		server.getPluginManager().disablePlugin(plugin);

		// The new server shares dir, so only what was saved under plugins/CBaS can carry the owner
		// across.
		server = new Server(dir);
		enable();
		Block block = server.getWorld("world").getBlockAt(1, 64, 0);
		// alice is still the first server's player; comparing her unique id works because the
		// saved record is keyed on it.
		assertEquals(alice.getUniqueId().toString(), block.getMetadata("PlayerID").get(0).asString());
	}

	@Test
	void debuggingPrintsDebugLines() throws Exception {
		config("debug: false", "debug: true");
		enable();
		List<String> console = plain(server.getConsoleSender().getMessages());
		assertTrue(console.contains("[CBaS] DEBUGGING"));
		assertTrue(console.contains("[CBaS][debug] registered 2 recipes!"));
	}

	/**
	 * alice's list comes out as the same four entries although she was granted tp and denied kill;
	 * bob's wildcard cbas.command.* gives a single line instead. With the blacklist off and
	 * reloaded, the list is headed by commands that may be used.
	 */
	@Test
	void helpAndListOfUsableCommands() throws Exception {
		enable();
		server.dispatchCommand(alice, "cbas");
		assertEquals("-----CBaS help-----", alice.getMessages().get(0));
		alice.getMessages().clear();
		alice.setPermission("cbas.command.tp", true);
		alice.setPermission("cbas.command.kill", false);
		server.dispatchCommand(alice, "cbas list");
		assertEquals(List.of("You can run any command except for these:", "    deop", "    op", "    stop", "    tp"),
				plain(alice.getMessages()));
		bob.setPermission("cbas.command.*", true);
		server.dispatchCommand(bob, "cbas list");
		assertEquals("    You can use all the commands!", last(bob));

		config("useBlacklist: true", "useBlacklist: false");
		server.dispatchCommand(server.getConsoleSender(), "cbas reload");
		server.dispatchCommand(alice, "cbas list");
		assertTrue(plain(alice.getMessages()).contains("Commands you can use in commandblocks:"));
	}

	/**
	 * Without op alice gets the refusal and the usage line; as op her reload is confirmed. From
	 * the console, any subcommand, list included, reloads instead.
	 */
	@Test
	void reloadNeedsPermissionButNotFromTheConsole() throws Exception {
		enable();
		server.dispatchCommand(alice, "cbas reload");
		assertEquals(List.of("You aren't permitted to do that!", "/cbas [list|reload]"), plain(alice.getMessages()));
		alice.setOp(true);
		server.dispatchCommand(alice, "cbas reload");
		assertEquals("[CBas] reloading complete!", last(alice));
		server.dispatchCommand(server.getConsoleSender(), "cbas list");
		List<String> console = plain(server.getConsoleSender().getMessages());
		assertTrue(console.contains("[CBaS] Only players can use subcommands, reloading!"));
		// Two confirmations reach the console, one from alice's reload and one from its own.
		assertEquals(2, console.stream().filter("[CBaS] reloading complete!"::equals).count());
		assertTrue(plugin.isEnabled());
		// Two reloads later there are still 2 recipes, so reloading does not add them again.
		assertEquals(2, recipes());
	}

	/**
	 * The centre of recipe2 becomes a gold ingot. Without cbas.craft.commandblock nothing is
	 * crafted; with it the old diamond centre fails and the gold one makes a command block, so the
	 * recipe is read from config.
	 */
	@Test
	void craftingFollowsConfigPermissionsAndThePigEgg() throws Exception {
		config("recipe2: [REDSTONE_BLOCK, DIAMOND_BLOCK, REDSTONE_BLOCK]", "recipe2: [REDSTONE_BLOCK, GOLD_INGOT, REDSTONE_BLOCK]");
		enable();
		assertNull(server.craft(alice, R, R, R, R, Material.GOLD_INGOT, R, R, R, R));
		alice.setPermission("cbas.craft.commandblock", true);
		assertNull(server.craft(alice, R, R, R, R, Material.DIAMOND_BLOCK, R, R, R, R));
		assertEquals(Material.COMMAND, server.craft(alice, R, R, R, R, Material.GOLD_INGOT, R, R, R, R).getType());

		// The fence ring needs cbas.craft.spawner and then, in survival, a pig egg in hand, with a
		// message when it is missing.
		assertNull(server.craft(alice, F, F, F, F, null, F, F, F, F));
		alice.setPermission("cbas.craft.spawner", true);
		assertNull(server.craft(alice, F, F, F, F, null, F, F, F, F));
		assertEquals("Please hold a pig spawn egg in your hand", last(alice));
		// With two eggs of durability 90 the craft succeeds, names the result Pig Spawner and
		// leaves one egg; in creative an empty hand is enough.
		alice.setItemInHand(new ItemStack(Material.MONSTER_EGG, 2, (short) 90));
		ItemStack spawner = server.craft(alice, F, F, F, F, null, F, F, F, F);
		assertEquals("Pig Spawner", spawner.getItemMeta().getDisplayName());
		assertEquals(1, alice.getItemInHand().getAmount());
		alice.setGameMode(GameMode.CREATIVE);
		alice.setItemInHand(null);
		assertEquals(spawner, server.craft(alice, F, F, F, F, null, F, F, F, F));

		// With mustHoldPigEgg off, a survival player holding 5 glass crafts the spawner and keeps
		// all 5.
		config("mustHoldPigEgg: true", "mustHoldPigEgg: false");
		server.dispatchCommand(server.getConsoleSender(), "cbas reload");
		alice.setGameMode(GameMode.SURVIVAL);
		alice.setItemInHand(new ItemStack(Material.GLASS, 5));
		assertEquals(spawner, server.craft(alice, F, F, F, F, null, F, F, F, F));
		assertEquals(5, alice.getItemInHand().getAmount());
	}

	/**
	 * A non-material name in recipe1 makes the reload log the warning and fall back to the default
	 * shape, whose second row is "b b"; the fence ring still crafts.
	 */
	@Test
	void anInvalidRecipeFallsBackToTheDefault() throws Exception {
		config("recipe1: [IRON_FENCE, IRON_FENCE, IRON_FENCE]", "recipe1: [IRON_FENCE, NO_SUCH_BLOCK, IRON_FENCE]");
		enable();
		server.dispatchCommand(server.getConsoleSender(), "cbas reload");
		assertTrue(plain(server.getConsoleSender().getMessages()).contains("[CBaS] INVALID Spawner RECIPE!!! Using Default"));
		assertEquals("b b", Recipes.getSpawnerRecipe().getShape()[1]);
		alice.setPermission("cbas.craft.spawner", true);
		alice.setGameMode(GameMode.CREATIVE);
		assertEquals(Material.MOB_SPAWNER, server.craft(alice, F, F, F, F, null, F, F, F, F).getType());
	}

	/**
	 * With player_locked off the placer is still stored as both Placer and PlayerID and the owner
	 * file is written. A spawner placed while holding durability 50 gets Creeper.
	 */
	@Test
	void placingRecordsThePlacerAndSetsTheCreature() throws Exception {
		config("player_locked: true", "player_locked: false");
		enable();
		Block block = place(alice, Material.COMMAND, 1);
		assertEquals(alice.getUniqueId().toString(), block.getMetadata("Placer").get(0).asString());
		assertEquals(alice.getUniqueId().toString(), block.getMetadata("PlayerID").get(0).asString());
		assertTrue(new File(dir, "plugins/CBaS/cbs/" + alice.getUniqueId() + ".csv").length() > 0);
		alice.setItemInHand(new ItemStack(Material.MOB_SPAWNER, 1, (short) 50));
		Block spawner = place(alice, Material.MOB_SPAWNER, 2);
		assertEquals("Creeper", ((CreatureSpawner) spawner.getState()).getCreatureTypeName());
	}

	/**
	 * bob is refused without cbas.break.commandblock and, with it, by the lock; the .* wildcard
	 * gets past the lock. The owner needs only the plain permission, and her break empties her
	 * file.
	 */
	@Test
	void breakingACommandBlockNeedsPermissionAndOwnership() throws Exception {
		enable();
		Block block = place(alice, Material.COMMAND, 1);
		assertTrue(breakBlock(bob, block).isCancelled());
		bob.setPermission("cbas.break.commandblock", true);
		assertTrue(breakBlock(bob, block).isCancelled());
		assertEquals("that command block is locked by another player!", last(bob));
		bob.setPermission("cbas.break.commandblock.*", true);
		assertFalse(breakBlock(bob, block).isCancelled());
		alice.setPermission("cbas.break.commandblock", true);
		assertFalse(breakBlock(alice, block).isCancelled());
		assertEquals(0, new File(dir, "plugins/CBaS/cbs/" + alice.getUniqueId() + ".csv").length());
	}

	/**
	 * Without cbas.break.spawner the block stays. With it the block turns to air and drops a
	 * spawner that keeps durability 59 and is named CaveSpider Spawner.
	 */
	@Test
	void breakingASpawnerWithTheRightToolDropsIt() throws Exception {
		enable();
		alice.setItemInHand(new ItemStack(Material.MOB_SPAWNER, 1, (short) 59));
		Block spawner = place(alice, Material.MOB_SPAWNER, 2);
		bob.setItemInHand(new ItemStack(Material.IRON_PICKAXE));
		breakBlock(bob, spawner);
		assertEquals(Material.MOB_SPAWNER, spawner.getType());
		bob.setPermission("cbas.break.spawner", true);
		breakBlock(bob, spawner);
		assertEquals(Material.AIR, spawner.getType());
		ItemStack drop = world.getDrops().get(0);
		assertEquals(Material.MOB_SPAWNER, drop.getType());
		assertEquals(59, drop.getDurability());
		assertEquals("CaveSpider Spawner", drop.getItemMeta().getDisplayName());

		// Placed again at the same spot. The iron pickaxe worked above and a plain gold ingot adds
		// no drop, but the same ingot with Silk Touch does.
		place(alice, Material.MOB_SPAWNER, 2);
		bob.setItemInHand(new ItemStack(Material.GOLD_INGOT));
		breakBlock(bob, spawner);
		assertEquals(1, world.getDrops().size());
		bob.getItemInHand().addEnchantment(Enchantment.SILK_TOUCH, 1);
		breakBlock(bob, spawner);
		assertEquals(2, world.getDrops().size());
	}

	/**
	 * With cbas.edit.commandblock alone the punch is cancelled and the block stays. Adding
	 * cbas.break.commandblock lets the punch break it and drop one command block; in creative it
	 * does neither.
	 */
	@Test
	void punchingACommandBlockBreaksItWithPermission() throws Exception {
		enable();
		Block block = place(alice, Material.COMMAND, 1);
		assertFalse(punch(alice, block).isCancelled());
		alice.setPermission("cbas.edit.commandblock", true);
		assertTrue(punch(alice, block).isCancelled());
		assertEquals(Material.COMMAND, block.getType());
		alice.setPermission("cbas.break.commandblock", true);
		assertFalse(punch(alice, block).isCancelled());
		assertEquals(Material.AIR, block.getType());
		assertEquals(new ItemStack(Material.COMMAND), world.getDrops().get(0));

		Block other = place(alice, Material.COMMAND, 3);
		alice.setGameMode(GameMode.CREATIVE);
		punch(alice, other);
		assertEquals(Material.COMMAND, other.getType());
		assertEquals(1, world.getDrops().size());
	}

	/**
	 * Set without a place event; the change message later names its creature Pig.
	 */
	@Test
	void sneakPunchingASpawnerWithAnEggChangesIt() throws Exception {
		enable();
		Block spawner = world.getBlockAt(3, 64, 0);
		spawner.setType(Material.MOB_SPAWNER);
		alice.setPermission("cbas.edit.spawner", true);
		// With cbas.edit.spawner nothing happens until alice sneaks; sneaking without an egg is
		// cancelled with a hint.
		assertFalse(punch(alice, spawner).isCancelled());
		alice.setSneaking(true);
		assertTrue(punch(alice, spawner).isCancelled());
		assertEquals("you need to hold a spawn egg in your hand to do that!", last(alice));

		// Durability 62 turns it to LavaSlime and spends one egg, and the old creature returns as
		// a durability 90 egg in slot 1.
		alice.setItemInHand(new ItemStack(Material.MONSTER_EGG, 2, (short) 62));
		punch(alice, spawner);
		assertEquals("LavaSlime", ((CreatureSpawner) spawner.getState()).getCreatureTypeName());
		assertEquals(1, alice.getItemInHand().getAmount());
		assertEquals(new ItemStack(Material.MONSTER_EGG, 1, (short) 90), alice.getInventory().getItem(1));
		assertEquals("You successfully changed the Pig spawner into a LavaSlime spawner", last(alice));

		// Fills every empty slot so the next returned egg cannot fit and must drop into the world.
		while (alice.getInventory().firstEmpty() != -1)
			alice.getInventory().setItem(alice.getInventory().firstEmpty(), new ItemStack(Material.GLASS));
		alice.setItemInHand(new ItemStack(Material.MONSTER_EGG, 2, (short) 51));
		punch(alice, spawner);
		assertEquals("Skeleton", ((CreatureSpawner) spawner.getState()).getCreatureTypeName());
		// The dropped egg has durability 62, the replaced type; the message calls it Magmacube
		// where the spawner reported LavaSlime.
		assertEquals(new ItemStack(Material.MONSTER_EGG, 1, (short) 62), world.getDrops().get(0));
		assertEquals("You successfully changed the Magmacube spawner into a Skeleton spawner", last(alice));
	}

	/**
	 * As the owner with edit permission, alice's text gains a leading slash and &a becomes green;
	 * op is refused even when typed with a slash, and the old command stays.
	 */
	@Test
	void editingCommandBlocksThroughPackets() throws Exception {
		enable();
		Block block = place(alice, Material.COMMAND, 1);
		alice.setPermission("cbas.edit.commandblock", true);
		assertTrue(packets.receivePacket(alice, edit(1, "say &ahi")));
		assertEquals("/say " + ChatColor.GREEN + "hi", command(block));
		packets.receivePacket(alice, edit(1, "/op bob"));
		assertEquals("/say " + ChatColor.GREEN + "hi", command(block));
		assertTrue(plain(alice.getMessages()).contains("You cannot use the command op"));

		bob.setPermission("cbas.edit.commandblock", true);
		packets.receivePacket(bob, edit(1, "say bye"));
		assertEquals("You do not have permission to edit that command block!", last(bob));

		// The same compound goes to both sends, which return true for bob and false for alice;
		// afterwards it holds &a again, though the check cannot tell which send rewrote it.
		PacketContainer tile = new PacketContainer(PacketType.Play.Server.TILE_ENTITY_DATA);
		tile.getIntegers().write(0, 1).write(1, 64).write(2, 0);
		NbtCompound nbt = new NbtCompound().put("Command", command(block));
		tile.getNbtModifier().write(0, nbt);
		assertTrue(packets.sendPacket(bob, tile));
		assertFalse(packets.sendPacket(alice, tile));
		assertEquals("/say &ahi", nbt.getString("Command"));

		// For a slot update holding a spawner, the result flips from true to false once alice has
		// cbas.craft.spawner.
		PacketContainer slot = new PacketContainer(PacketType.Play.Server.SET_SLOT);
		slot.getIntegers().write(0, 0).write(1, 0);
		slot.getItemModifier().write(0, new ItemStack(Material.MOB_SPAWNER));
		assertTrue(packets.sendPacket(alice, slot));
		alice.setPermission("cbas.craft.spawner", true);
		assertFalse(packets.sendPacket(alice, slot));

		packets.receivePacket(alice, edit(1, ""));
		assertEquals("", command(block));
		assertEquals("reset command!", last(alice));
		// With the blacklist off, op is stored and say is refused, the reverse of before.
		config("useBlacklist: true", "useBlacklist: false");
		server.dispatchCommand(server.getConsoleSender(), "cbas reload");
		packets.receivePacket(alice, edit(1, "op bob"));
		assertEquals("/op bob", command(block));
		packets.receivePacket(alice, edit(1, "say hi"));
		assertEquals("/op bob", command(block));
	}

	/**
	 * Three glass recipes, each a near match of a redstone-around-diamond grid, are added before
	 * enable. After disable exactly 3 remain, so only the plug-in's two are removed.
	 */
	@Test
	void disableRemovesRecipesAndPacketListeners() throws Exception {
		for (String[] shape : List.of(new String[] { "rd" }, new String[] { "rrr", "rdr", "rrd" }, new String[] { "rrr", "rdr", "rr " }))
			server.addRecipe(new ShapedRecipe(new ItemStack(Material.GLASS)).shape(shape).setIngredient('r', R).setIngredient('d', Material.DIAMOND_BLOCK));
		enable();
		server.getPluginManager().disablePlugin(plugin);
		assertEquals(3, recipes());
		// The edit packet that returned true while the plug-in was enabled now returns false, so
		// the listener is gone.
		assertFalse(packets.receivePacket(alice, edit(1, "")));
	}
}
