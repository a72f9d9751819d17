// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.block;

public class BlockState {
	protected final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public boolean update() {
		return update(false);
	}

	/**
	 * Always true here, whereas Bukkit can return false when force is false.
	 */
	public boolean update(boolean force) {
		return true;
	}
}
