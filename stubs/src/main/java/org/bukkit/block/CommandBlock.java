// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.block;

public class CommandBlock extends BlockState {
	private String command;

	public CommandBlock(Block block) {
		super(block);
		command = block.command;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public boolean update(boolean force) {
		block.command = command;
		return true;
	}
}
