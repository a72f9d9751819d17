// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.permissions;

/**
 * A permission set on a player, granted (true) or denied (false).
 */
public class PermissionAttachmentInfo {
	private final String permission;
	private final boolean value;

	public PermissionAttachmentInfo(String permission, boolean value) {
		this.permission = permission;
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public String getPermission() {
		return permission;
	}
}
