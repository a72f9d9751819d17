// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A block of a world: its type, the command of a command block or the creature of a spawner, and
 * metadata by key, one value per plug-in.
 */
public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	String command = "";
	String creature = "Pig";
	private final Map<String, Map<JavaPlugin, MetadataValue>> metadata = new HashMap<>();

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		command = "";
		creature = "Pig";
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public List<MetadataValue> getMetadata(String key) {
		return new ArrayList<>(metadata.getOrDefault(key, Map.of()).values());
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(value.getOwningPlugin(), value);
	}

	/**
	 * @return a snapshot of the block; changes to it reach the block on update()
	 */
	public BlockState getState() {
		if (type == Material.COMMAND)
			return new CommandBlock(this);
		if (type == Material.MOB_SPAWNER)
			return new CreatureSpawner(this);
		return new BlockState(this);
	}

	/**
	 * Breaks the block; command blocks and spawners drop nothing of their own.
	 */
	public boolean breakNaturally() {
		// Drops nothing for any type; Bukkit drops the block's usual items.
		setType(Material.AIR);
		return true;
	}
}
