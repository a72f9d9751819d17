// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/**
 * The console: prints what it is sent, colour codes stripped, and keeps it for tests to read.
 */
public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new ArrayList<>();

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(ChatColor.stripColor(message));
	}

	public List<String> getMessages() {
		return messages;
	}
}
