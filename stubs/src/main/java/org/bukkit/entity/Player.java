// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * An online player. What the player is sent or shown is printed on the console, and messages are
 * kept for tests to read. The item in hand is slot 0 of the 36-slot inventory.
 */
public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private final Map<String, Boolean> permissions = new LinkedHashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final Inventory inventory = new Inventory(null, 36, "Inventory");
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op, sneaking;
	private ItemStack cursor;
	private Inventory openInventory;

	public Player(Server server, String name, Location location) {
		super(EntityType.PLAYER);
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * Grants (true) or denies (false) a permission explicitly.
	 */
	public void setPermission(String permission, boolean value) {
		permissions.put(permission, value);
	}

	/**
	 * @return the explicit grant or denial, otherwise whether the player is op
	 */
	public boolean hasPermission(String permission) {
		// Bukkit would use a registered permission's default here; in this stub every unset
		// permission follows op.
		return permissions.getOrDefault(permission, op);
	}

	/**
	 * @return the permissions set explicitly, with their values
	 */
	public Set<PermissionAttachmentInfo> getEffectivePermissions() {
		Set<PermissionAttachmentInfo> set = new LinkedHashSet<>();
		permissions.forEach((permission, value) -> set.add(new PermissionAttachmentInfo(permission, value)));
		return set;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public List<String> getMessages() {
		return messages;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	public void teleport(Location location) {
		// No PlayerTeleportEvent is fired here, unlike on a server.
		this.location = location.clone();
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(0);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItem(0, item);
	}

	public ItemStack getItemOnCursor() {
		return cursor == null ? new ItemStack(Material.AIR) : cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		cursor = item == null || item.getType() == Material.AIR ? null : item;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		// No InventoryOpenEvent is fired, so no listener can stop the opening as on a server.
		closeInventory();
		openInventory = inventory;
		System.out.println("[" + name + "] window opened: " + ChatColor.stripColor(inventory.getTitle()));
	}

	/**
	 * Closes the open window, if any, and fires InventoryCloseEvent.
	 */
	public void closeInventory() {
		Inventory closed = openInventory;
		if (closed == null)
			return;
		openInventory = null;
		System.out.println("[" + name + "] window closed: " + ChatColor.stripColor(closed.getTitle()));
		server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
	}

	/**
	 * Empty, since there is no client to resend the inventory to.
	 */
	public void updateInventory() {
	}

	/**
	 * A click on a raw slot of the open window (its slots first, then the 36 of the player's
	 * inventory), applied as the server does unless a listener cancels it: a left click merges the
	 * cursor into the slot or swaps them; a shift click moves the slot's stack between the window
	 * and the player's inventory; a double click gathers stacks like the cursor's onto it, window
	 * first, up to 64.
	 */
	public void click(int rawSlot, ClickType click) {
		int topSize = openInventory == null ? 0 : openInventory.getSize();
		Inventory clicked = rawSlot < topSize ? openInventory : inventory;
		int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
		ItemStack current = clicked.getItem(slot);
		InventoryClickEvent event = new InventoryClickEvent(this, openInventory == null ? inventory : openInventory, rawSlot, click,
				current == null ? new ItemStack(Material.AIR) : current);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled())
			return;
		if (click == ClickType.SHIFT_LEFT && current != null && openInventory != null) {
			HashMap<Integer, ItemStack> left = (clicked == inventory ? openInventory : inventory).addItem(current);
			clicked.setItem(slot, left.get(0));
		} else if (click == ClickType.LEFT && current != null && current.isSimilar(cursor)) {
			// Stacks cap at 64 here, while the server uses the material's own maximum.
			int moved = Math.min(cursor.getAmount(), 64 - current.getAmount());
			current.setAmount(current.getAmount() + moved);
			cursor.setAmount(cursor.getAmount() - moved);
			setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
		} else if (click == ClickType.LEFT) {
			clicked.setItem(slot, cursor);
			cursor = current;
		} else if (click == ClickType.DOUBLE_CLICK && cursor != null) {
			for (Inventory from : openInventory == null ? List.of(inventory) : List.of(openInventory, inventory))
				for (int i = 0; i < from.getSize() && cursor.getAmount() < 64; i++)
					if (cursor.isSimilar(from.getItem(i))) {
						int moved = Math.min(from.getItem(i).getAmount(), 64 - cursor.getAmount());
						cursor.setAmount(cursor.getAmount() + moved);
						from.getItem(i).setAmount(from.getItem(i).getAmount() - moved);
						from.setItem(i, from.getItem(i).getAmount() > 0 ? from.getItem(i) : null);
					}
		}
	}

	/**
	 * Drags the cursor's stack over raw slots of the open window, as click counts them: unless a
	 * listener cancels the drag, each empty slot gets an even share and the rest stays on the
	 * cursor.
	 */
	public void drag(Integer... rawSlots) {
		// Raw slots are passed as the inventory slots; Bukkit's getInventorySlots converts them.
		InventoryDragEvent event = new InventoryDragEvent(this, openInventory, Set.of(rawSlots));
		server.getPluginManager().callEvent(event);
		if (event.isCancelled() || cursor == null)
			return;
		int share = cursor.getAmount() / rawSlots.length;
		for (int rawSlot : rawSlots) {
			Inventory to = rawSlot < openInventory.getSize() ? openInventory : inventory;
			int slot = rawSlot < openInventory.getSize() ? rawSlot : rawSlot - openInventory.getSize();
			if (share > 0 && to.getItem(slot) == null) {
				ItemStack put = cursor.clone();
				put.setAmount(share);
				to.setItem(slot, put);
				cursor.setAmount(cursor.getAmount() - share);
			}
		}
		setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
	}
}
