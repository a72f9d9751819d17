package com.melvitra.bukkit.CBaS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * This class manages the listing of CommandBlocks connected to a player
 * It handles saving the data for each player, loading it from saved
 * data, and tagging loaded command blocks with their owner.
 * 
 * Note: This does not save to an sqlite database, but rather handles
 * data as follows:
 * Data folder
 * \___cbs\
 *         \__<player1UUID>.csv
 *         \__<player2UUID>.csv
 *         ...
 * 
 */

public class CommandBlockList {
    /**
     * Maps each player UUID string to the command block locations that player placed. Each key is
     * saved to its own file.
     */
    private static final HashMap<String, ArrayList<Location>> cbs = new HashMap<String, ArrayList<Location>>();

    /**
     * Returns null for a player with no registered blocks.
     */
    public static final ArrayList<Location> getPlayerBlocks(final Player player) {
        return cbs.get(getID(player));
    }

    public static void registerBlock(final Player player, final Location loc) {
        if (cbs.get(getID(player)) == null) {
            cbs.put(getID(player), new ArrayList<Location>());
            System.out.println("added player: " + getID(player));
        }
        // Locations are appended without a duplicate check.
        cbs.get(getID(player)).add(loc);

        try {
            // Every change rewrites the player's whole file. An IOException is only printed, and
            // the in-memory list keeps the change.
            save(getID(player));
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void removeBlock(String id, Location loc) {
        final ArrayList<Location> blocks = cbs.get(id);
        if (blocks == null)
            return;
        // Removes the first Location that is equal to loc, if any.
        blocks.remove(loc);

        try {
            save(id);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static String getID(Player p) {
        return p.getUniqueId().toString();
    }

    private static void save(final String playerID) throws IOException {
        // Despite the .csv name, each record is binary: a UTF world name followed by the x, y and
        // z doubles.
        final File f = new File(PluginBase.getInstance().getDataFolder(), "cbs/" + playerID + ".csv");
        f.getParentFile().mkdirs();
        if (!f.exists())
            f.createNewFile();

        // The file is truncated and rewritten from the list, so an empty list leaves an empty
        // file.
        final DataOutputStream dos = new DataOutputStream(new FileOutputStream(f));
        for (final Location loc : cbs.get(playerID)) {
            dos.writeUTF(loc.getWorld().getName());
            dos.writeDouble(loc.getX());
            dos.writeDouble(loc.getY());
            dos.writeDouble(loc.getZ());
        }

        dos.close();
    }

    /**
     * stores data from all the command blocks so that they can be loaded
     * after a reload
     * 
     * @throws IOException
     */
    public static void saveAll() throws IOException {
        for (final String id : cbs.keySet())
            save(id);
    }

    private static void load(final String id) throws IOException {
        // The entry is created even when no file exists, so the player ends up with an empty list.
        cbs.put(id, new ArrayList<Location>());
        final File f = new File(PluginBase.getInstance().getDataFolder(), "cbs/" + id + ".csv");
        if (!f.exists())
            return;

        final DataInputStream dis = new DataInputStream(new FileInputStream(f));
        while (true) {
            try {
                final World w = PluginBase.getInstance().getServer().getWorld(dis.readUTF());
                final Location l = new Location(w, dis.readDouble(), dis.readDouble(), dis.readDouble());
                // All three doubles are read before this check so the stream stays aligned on the
                // next record.
                if (w == null)
                    continue;// the world isn't loaded
                cbs.get(id).add(l);
                // Block metadata lives only in memory, so the owner tag is restored from the file
                // here.
                w.getBlockAt(l).setMetadata("PlayerID", new FixedMetadataValue(PluginBase.getInstance(), id));
            } catch (final EOFException e) {
                break;
            } catch (final IOException e) {
                dis.close();
                throw e;
            }
        }
        dis.close();
    }

    /**
     * loads data for all command blocks stored in data folder
     * 
     * @throws IOException
     */
    public static void loadAll() throws IOException {
        cbs.clear();
        final File f = new File(PluginBase.getInstance().getDataFolder(), "cbs");
        if (f.isDirectory()) {
            for (final String s : f.list()) {
                // The id is the file name up to its last dot. A name without a dot makes substring
                // throw.
                load(s.substring(0, s.lastIndexOf('.')));
            }
        } else {
            // A plain file sitting where the folder should be is replaced by an empty folder.
            f.delete();
            f.mkdirs();
        }
    }
}
