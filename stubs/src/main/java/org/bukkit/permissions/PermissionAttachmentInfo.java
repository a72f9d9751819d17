// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.permissions;

/**
 * A permission granted to a player.
 */
public class PermissionAttachmentInfo {
	private final String permission;

	public PermissionAttachmentInfo(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}
}
