// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * A world of blocks, one Block per position, that keeps the items dropped in it.
 */
public class World {
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	private final List<ItemStack> drops = new ArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
	}

	public Block getBlockAt(Location l) {
		return getBlockAt((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
	}

	/**
	 * Returns nothing here; Bukkit returns the dropped Item entity.
	 */
	public void dropItem(Location location, ItemStack item) {
		drops.add(item.clone());
		System.out.println("[" + name + "] dropped " + item + " at " + location);
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		dropItem(location, item);
	}

	public List<ItemStack> getDrops() {
		return drops;
	}
}
