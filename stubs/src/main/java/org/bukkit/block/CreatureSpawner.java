// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.block;

public class CreatureSpawner extends BlockState {
	private String creature;

	public CreatureSpawner(Block block) {
		super(block);
		creature = block.creature;
	}

	public String getCreatureTypeName() {
		return creature;
	}

	public void setCreatureTypeByName(String creature) {
		this.creature = creature;
	}

	@Override
	public boolean update(boolean force) {
		block.creature = creature;
		return true;
	}
}
