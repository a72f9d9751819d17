package com.melvitra.bukkit.CBaS;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.nbt.NbtBase;
import com.comphenix.protocol.wrappers.nbt.NbtFactory;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

/**
 * This is the large part of this plugin; it handles packets and allows
 * commands to be set on command blocks if the player has permission.
 * 
 * Note:
 * The server sends the client the command block info, which is
 * stripped of formatting and checked for permissions. The client sends
 * the edited command back in a custom payload packet, which is
 * cancelled and applied by the plugin after permission checks.
 * Crafting result slots are also hidden from players without the
 * matching crafting permission.
 * 
 */
public class CommandBlockListener {
    private final ProtocolManager pm = ProtocolLibrary.getProtocolManager();

    @SuppressWarnings("deprecation")
    public CommandBlockListener() {
        // Incoming client payloads; isCommandBlockPacket lets through only the command block edit.
        pm.addPacketListener(new PacketAdapter(PluginBase.getInstance(), ListenerPriority.NORMAL,
                PacketType.Play.Client.CUSTOM_PAYLOAD) {
            @Override
            public void onPacketReceiving(final PacketEvent event) {
                final PacketContainer p = event.getPacket();
                final Player player = event.getPlayer();
                /**
                 * check for command block packet
                 */
                if (!isCommandBlockPacket(p))
                    return;

                /**
                 * print out debug info if debugging is enabled
                 */
                if (PluginBase.getInstance().debug) {
                    PluginBase.log(ChatColor.AQUA + "caught commandblock packet: ");
                    PluginBase.log(ChatColor.AQUA + "\tplayer:\t" + player);
                    PluginBase.log(ChatColor.AQUA + "\tcmd:\t" + getCmd(p));
                }

                /**
                 * command block information is in the packet, cancel packet
                 * so that the plugin sets the command instead
                 */
                event.setCancelled(true);
                /**
                 * get location of block to edit
                 */
                final Location loc = getLocation(p, player.getWorld());
                // The packet is already cancelled, so nothing is applied when the location is not
                // a command block.
                if (loc.getBlock().getType() != Material.COMMAND)
                    return;
                // Only logs the placer tags; it has no effect on the edit.
                for (final MetadataValue v : loc.getBlock().getMetadata("Placer"))
                    if (v instanceof FixedMetadataValue)
                        PluginBase.log(v.asString());
                /**
                 * set the command as edited!
                 */
                setCommand(player, loc.getBlock(), getCmd(p));
            }
        });
        /**
         * Server to client listener
         */
        pm.addPacketListener(new PacketAdapter(PluginBase.getInstance(), ListenerPriority.NORMAL,
                PacketType.Play.Server.TILE_ENTITY_DATA, PacketType.Play.Server.SET_SLOT) {
            @Override
            public void onPacketSending(final PacketEvent event) {
                // Any exception while reading, such as a missing NBT or item field, is swallowed
                // and the packet goes out unchanged. For SET_SLOT, an item in slot 0 is withheld
                // if it is a command block or spawner the player may not craft.
                final PacketContainer p = event.getPacket();

                // remove formatting so that the player can edit the command
                // block
                // and local permissions are checked before function is run
                try {
                    if (p.getType() == PacketType.Play.Server.TILE_ENTITY_DATA) {
                        final NbtBase<?> nbt = p.getNbtModifier().read(0);
                        // A cheap text check on the NBT dump skips tile entities that have no
                        // Command tag.
                        if (!nbt.toString().contains("\"Command\""))
                            return;
                        // cancel packet
                        if (!PermissionHelper.canEdit(event.getPlayer(), event.getPlayer().getWorld()
                                .getBlockAt(p.getIntegers().read(0), p.getIntegers().read(1), p.getIntegers().read(2)))) {
                            // Cancelling keeps the command text from players who may not edit this
                            // block.
                            event.setCancelled(true);
                            return;
                        }

                        // Turns colour codes into "&" text so the client can edit them;
                        // replaceFormatting reverses this when the command is saved.
                        NbtFactory.asCompound(nbt).put("Command", undoFormatting(NbtFactory.asCompound(nbt).getString("Command")));
                        p.getNbtModifier().write(0, nbt);
                    }
                    // check for crafting, send slot to add the item
                    else if (p.getType() == PacketType.Play.Server.SET_SLOT) {
                        // is the slot in the crafting area
                        if (p.getIntegers().read(1) == 0) {
                            // can the player craft that item?
                            if (p.getItemModifier().read(0).getType() == Material.COMMAND
                                    && !PermissionHelper.canCraftCommand(event.getPlayer())
                                    || p.getItemModifier().read(0).getType() == Material.MOB_SPAWNER
                                            && !PermissionHelper.canCraftSpawner(event.getPlayer()))
                                // cancel it if they can't
                                event.setCancelled(true);
                        }
                    }
                } catch (final Throwable t) {
                    // ignore packets that can't be read
                }
            }
        });
    }

    public void dispose() {
        // Removes every packet listener registered by the plugin, which includes both adapters
        // above.
        pm.removePacketListeners(PluginBase.getInstance());
    }

    /**
     * Check to see if a packet is for the command block plugin
     * 
     * @param packet
     * @return
     */
    private static boolean isCommandBlockPacket(final PacketContainer packet) {
        // Matches on an exact first string field. Packets with no string fields never match.
        if (packet.getStrings().size() >= 1 && packet.getStrings().read(0).equals("MC|AdvCdm"))
            return true;
        return false;
    }

    /**
     * gets the command without the packet info
     * 
     * @param p
     * @return
     */
    private static String getCmd(final PacketContainer p) {
        // Takes the payload bytes as text in the platform charset, skips the first 14 characters
        // and trims the rest.
        return new String(p.getByteArrays().read(0)).substring(14).trim();
    }

    /**
     * remove slash and parameters from command
     * 
     * @param cmd
     *            command with slash and parameters in string
     * @return command without slash or parameters
     */
    private static String getCommand(final String cmd) {
        // "/give @p 1" gives "give", and "/" alone gives "". The first character is always
        // dropped, so callers add the slash first.
        return cmd.substring(1).split(" ")[0];
    }

    /**
     * figure out the location of the command block with data from the
     * packet
     * 
     * @param p
     *            packet
     * @param world
     *            default world from player
     * @return command block location
     */
    private static Location getLocation(final PacketContainer p, final World world) {
        final byte[] b = p.getByteArrays().read(0);
        // Payload bytes 1–4, 5–8 and 9–12 are read as three ints for x, y and z, in the player's
        // current world.
        return new Location(world, MathHelper.toInt(Arrays.copyOfRange(b, 1, 5)), MathHelper.toInt(Arrays.copyOfRange(b, 5, 9)),
                MathHelper.toInt(Arrays.copyOfRange(b, 9, 13)));
    }

    /**
     * Replace ampersand formatting to minecraft formatting
     * 
     * @param s
     *            string to replace
     * @return replaced string
     */
    private static String replaceFormatting(String s) {
        String res = "";
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '&' && i + 1 < s.length()) {
                // Inverse of undoFormatting. "&a" becomes the green code and "&&" becomes a single
                // "&". An unknown "&z" and a trailing "&" are kept as typed.
                final ChatColor cc = ChatColor.getByChar(s.charAt(++i));
                if (cc == null)
                    res += "&" + ((s.charAt(i) != '&') ? s.charAt(i) : "");
                else
                    res += cc.toString();
            } else {
                res += s.charAt(i);
            }

        return res;
    }

    /**
     * Undo formatting on string
     * 
     * @param s
     *            string to undo formatting on
     * @return unformatted string
     */
    public static String undoFormatting(final String s) {
        String res = "";
        // Doubling "&" stops literal ampersands being read as codes on the way back. For example,
        // "§ahi & bye" becomes "&ahi && bye" and then converts back to the same text.
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == ChatColor.COLOR_CHAR)
                res += "&";
            else if (s.charAt(i) == '&')
                res += "&&";
            else
                res += s.charAt(i);
        return res;
    }

    /**
     * Set command block with command using all formatting and
     * permission checks needed.
     * 
     * @param p
     *            player editing command block
     * @param b
     *            command block to edit
     * @param c
     *            command to set
     */
    private static void setCommand(final Player p, final Block b, String c) {
        /**
         * check if the player may edit this command block
         */
        if (!PermissionHelper.canEdit(p, b)) {
            p.sendMessage(ChatColor.RED + "You do not have permission to edit that command block!");
            return;
        }

        /**
         * add slash if it's missing
         */
        if (c != null && !c.startsWith("/") && !c.equals(""))
            c = '/' + c;

        /**
         * get the command in raw syntax, then parse the text for
         * formatting
         */
        final String cmd = (c == null || c.equals("")) ? "" : getCommand(c);
        // The command name is taken from the raw text first, so colour codes never change the name
        // checked against permissions.
        c = replaceFormatting(c);
        /**
         * clear the command if the player wants to
         */
        if (c == null || c.equals("")) {
            // Empty input clears the block's command. update(true) forces the state onto the
            // block.
            final CommandBlock cb = (CommandBlock) b.getState();
            cb.setCommand("");
            cb.update(true);
            PluginBase.tellPlayer(p, "reset command!");
            return;
        }

        // Reached when the input is "/" alone or begins with "/ ", so no command name is left.
        if (cmd.equals("")) {
            p.sendMessage(ChatColor.RED + "invalid command format!");
            return;
        }

        /**
         * see if the player can use the command or not, after chcking
         * permissions, the commmand will be changed
         */
        if (!PermissionHelper.canUseCommand(p, cmd)) {
            // The check uses only the bare name, for example "give" from "/give @p 1".
            PluginBase.tellPlayer(p, ChatColor.RED + "You cannot use the command " + ChatColor.DARK_RED + cmd);
            p.sendMessage("for a list of usable commands type: " + ChatColor.GOLD + "/cbas list");
        } else {
            /**
             * set command on the command block
             */
            final CommandBlock cb = (CommandBlock) b.getState();
            cb.setCommand(c);
            cb.update(true);
            PluginBase.tellPlayer(p, "Command set: " + c);
        }
    }
}
