// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event;

public interface Listener {
}
