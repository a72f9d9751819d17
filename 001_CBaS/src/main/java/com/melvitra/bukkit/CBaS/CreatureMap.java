/*
 * Maps spawner data values to creature names both ways, filling itself on the first getMap or
 * valueOf call. The map answers value-to-name lookups, and the parallel keys and values lists
 * serve name-to-value searches in insertion order.
 */
package com.melvitra.bukkit.CBaS;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatureMap
{
	/**
	 * add is the only writer, so equal indexes in keys and values always form the same pair as
	 * this map's entry.
	 */
	private static HashMap<Short, String>	map	= new HashMap<Short, String>();
	private static ArrayList<Short>		keys	= new ArrayList<Short>();
	private static ArrayList<String>		values	= new ArrayList<String>();

	private static void add(int key, String value)
	{
		map.put((short)key, value);
		keys.add(((short)key));
		values.add(value);
	}

	private static void setupMap()
	{
		add(50, "Creeper");
		add(51, "Skeleton");
		add(52, "Spider");
		add(53, "Giant");
		add(54, "Zombie");
		add(55, "Slime");
		add(56, "Ghast");
		add(57, "Pig_Zombie");
		add(58, "Enderman");
		add(59, "Cave_Spider");
		add(60, "Silverfish");
		add(61, "Blaze");
		add(62, "Magmacube");
		add(63, "Ender_Dragon");
		add(64, "Wither_Boss");
		add(65, "Bat");
		add(66, "Witch");
		add(90, "Pig");
		add(91, "Sheep");
		add(92, "Cow");
		add(93, "Chicken");
		add(94, "Squid");
		add(95, "Wolf");
		add(96, "Mushroom_Cow");
		add(97, "Snowman");
		add(98, "Ozelot");
		add(99, "Villagergolem");
		add(100, "Entityhorse");
		add(120, "Villager");
	}

	public static HashMap<Short, String> getMap()
	{
		if (map.size() == 0)
		{
			setupMap();
		}

		return map;
	}

	/**
	 * Matches case-insensitively, with or without underscores, so "PigZombie" returns 57.
	 * "LavaSlime" is first rewritten to "Magmacube", giving 62.
	 */
	public static short valueOf(String creatureTypeName)
	{
		if (map.size() == 0)
			setupMap();

		if ("LavaSlime".equalsIgnoreCase(creatureTypeName))
			creatureTypeName = "Magmacube";
		for (int i = 0; i < values.size(); i++)
			if (values.get(i).equalsIgnoreCase(creatureTypeName) || values.get(i).replace("_", "").equalsIgnoreCase(creatureTypeName))
				return keys.get(i);
		return -1;
	}
}
