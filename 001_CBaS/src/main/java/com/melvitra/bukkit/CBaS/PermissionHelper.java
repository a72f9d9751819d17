package com.melvitra.bukkit.CBaS;

import java.util.ArrayList;
import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class PermissionHelper
{
	/**
	 * With cbPlayerLocked off, or with the wildcard node, anyone may edit. Otherwise the player
	 * needs cbas.edit.commandblock and the block must be untagged or tagged with their own UUID.
	 */
	public static boolean canEdit(Player p, Block b)
	{
		/**
		 * check if config option is enabled and if the player can bypass
		 */
		if (PluginBase.getInstance().cbPlayerLocked && !p.hasPermission("cbas.edit.commandblock.*"))
		{
			/**
			 * check if the player edits their own commandblock
			 */
			if (p.hasPermission("cbas.edit.commandblock")
					&& (b.getMetadata("PlayerID").size() == 0
					|| b.getMetadata("PlayerID").get(0).asString().equals(CommandBlockList.getID(p))))
			{
				return true;
			}
		}
		else
			return true;

		return false;

	}

	/**
	 * Configured commands come first, then names from granted cbas.command nodes, so
	 * "cbas.command.give" adds "give". A granted "cbas.command.*" replaces the whole list with the
	 * "all" message.
	 */
	public static ArrayList<String> getCommands(Player player)
	{
		String all = ChatColor.GREEN + "You can use all the commands!";
		String none = ChatColor.RED + "You can't use any commands!";
		ArrayList<String> commands = new ArrayList<String>();
		boolean hasPerms = false;

		/**
		 * list all listed commands
		 */
		for (int i = 0; i < PluginBase.getInstance().listedCommands.size(); i++)
		{
			hasPerms = true;
			commands.add(PluginBase.getInstance().listedCommands.get(i));
		}

		/**
		 * list all commands granted by permissions
		 */
		for (PermissionAttachmentInfo pio : player.getEffectivePermissions())
		{
			String perm = pio.getPermission();

			/**
			 * only list allowed commands, then get command name from
			 * permission node
			 */
			if (!perm.startsWith("cbas.command.") || !pio.getValue())
				continue;

			hasPerms = true;
			String commandName = perm.substring(perm.lastIndexOf(".") + 1, perm.length());
			
			/**
			 * return all commands if the player can use all commands
			 */
			if (commandName.equals("*"))
			{
				commands.clear();
				commands.add(all);
				return commands;
			}

			commands.add(commandName);
		}

		// With nothing listed or granted, the single entry depends on the blacklist setting.
		if(!hasPerms)
			commands.add(PluginBase.getInstance().commandBlackList ? all : none);
		
		Collections.sort(commands);
		return commands;
	}

	public static boolean canUseCommand(Player player, String command)
	{
		ArrayList<String> cmds = getCommands(player);
		/**
		 * check if the command is in the blacklist or not according to
		 * the configuration of the plugin
		 */
		boolean listed = cmds.contains(command.replaceAll("/", ""));

		// The wildcard is detected by the exact "all" message, so this string must match the one
		// in getCommands.
		if (!cmds.contains(ChatColor.GREEN + "You can use all the commands!"))
		{
			// In blacklist mode listed commands are refused; in whitelist mode unlisted ones are.
			if (PluginBase.getInstance().commandBlackList ? listed : !listed)
				return false;
		}
		return true;
	}

	public static boolean canCraftCommand(Player player)
	{
		return player.hasPermission("cbas.craft.commandblock");
	}

	public static boolean canCraftSpawner(Player player)
	{
		return player.hasPermission("cbas.craft.spawner");
	}
}
