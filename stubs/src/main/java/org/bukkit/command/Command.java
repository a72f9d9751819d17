// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.command;

import java.util.List;

/**
 * A command a plug-in declares in its plugin.yml.
 */
public class Command {
	private final String name;
	private final String usage;
	private final List<String> aliases;

	public Command(String name, String usage, List<String> aliases) {
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
	}

	public String getUsage() {
		return usage;
	}

	public boolean isCalled(String label) {
		return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
	}
}
