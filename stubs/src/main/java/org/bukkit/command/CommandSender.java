// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	default void sendMessage(String[] messages) {
		for (String message : messages)
			sendMessage(message);
	}
}
