/*
 * Builds the command block and spawner shaped recipes from the recipe1 to recipe3 lists in the
 * CommandBlock and Spawner config sections. If a grid is invalid, the hard-coded default recipe is
 * used instead, and the chosen recipes are added to the server. removeRecipe later walks the
 * server's recipe list and deletes entries whose ingredients match cell by cell. registerRecipes
 * must run before removeRecipe, because it stores the plugin that removeRecipe uses. The getters
 * return whichever recipes the latest registration chose.
 */
package com.melvitra.bukkit.CBaS;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

public class Recipes {
    /**
     * Set by registerRecipes; removeRecipe depends on it being set.
     */
    private static PluginBase plugin;
    
    /**
     * Default grid: a ring of eight redstone blocks around one diamond block.
     */
    private static ShapedRecipe commandBlockRecipe_Default = 
            
            new ShapedRecipe( new ItemStack(Material.COMMAND) )
                .shape("rrr", "rdr", "rrr")
                .setIngredient('r', Material.REDSTONE_BLOCK)
                .setIngredient('d', Material.DIAMOND_BLOCK);
                
    /**
     * The result is a spawner item whose data value is CreatureMap.valueOf("Pig"), named "Pig
     * Spawner", made from a ring of iron fences with the centre left empty.
     */
    private static ShapedRecipe spawnerRecipe_Default = 
            
            new ShapedRecipe( ItemHelper.setName( new ItemStack(Material.MOB_SPAWNER, 1, CreatureMap.valueOf("Pig")), "Pig Spawner") )
                .shape("bbb", "b b", "bbb")
                .setIngredient('b', Material.IRON_FENCE);
	
	
    /**
     * Placeholders without a shape that share the default results; registerRecipes replaces them.
     */
    private static ShapedRecipe commandBlockRecipe = new ShapedRecipe( commandBlockRecipe_Default.getResult() );
	private static ShapedRecipe spawnerRecipe = new ShapedRecipe( spawnerRecipe_Default.getResult() );

      @SafeVarargs// the lists are only read
      private static void readRecipe(ShapedRecipe recipe, List<String>... lines) throws Exception {
        // The config must give exactly three rows with three entries each; anything else throws,
        // and the caller falls back to the default.
        if(lines.length != 3)
            throw new Exception("a recipe needs 3 lines (got "+lines.length+")!");
        if(lines[0].size() != 3 || lines[1].size() != 3 || lines[2].size() != 3)
            throw new Exception("each line needs 3 items ("
                    + lines[0].size() +", "+ lines[1].size() +", "+ lines[2].size() +")!");
        
        // Each grid cell gets its own letter, a to i, row by row. For example, a first row
        // ["NONE","STONE","NONE"] sets only 'b', leaving 'a' and 'c' empty.
        recipe.shape("abc", "def", "ghi");
        char currentChar = '`';//one below 'a', incremented before each use

        for(List<String> list : lines) {
            for(String mat : list) {
                // "NONE" still advances the letter, so the following cells keep their grid
                // positions.
                if(!mat.equals("NONE")) {
                    recipe.setIngredient(++currentChar, 
                        Material.getMaterial(mat));
                } else // empty slot, skip its character
                    ++currentChar;
            }
        }
	}
	
	public static void registerRecipes(PluginBase instance) {
		plugin = instance;
		
		try {
		    List<String> line1 = plugin.getPluginConfig("CommandBlock")
		            .getStringList("recipe1");
		    List<String> line2 = plugin.getPluginConfig("CommandBlock")
		            .getStringList("recipe2");
            List<String> line3 = plugin.getPluginConfig("CommandBlock")
                    .getStringList("recipe3");
            // A fresh recipe is assigned before reading, and any exception, including from a
            // missing section, sends control to the catch, which swaps in the default.
            readRecipe(commandBlockRecipe = new ShapedRecipe( commandBlockRecipe_Default.getResult() ), line1, line2, line3);
		} catch( Exception e ) {
			PluginBase.log(ChatColor.DARK_RED +"[CBaS] INVALID " +
					"CommandBlock RECIPE!!! Using Default");
			// The failure reason is logged only in debug mode.
			if(plugin.debug)
			    PluginBase.log(ChatColor.AQUA +"[CBas][debug] reason: "+ e.getMessage());
			
			// in the case they set an invalid, set to the default
			commandBlockRecipe = commandBlockRecipe_Default;
		}
		
		try {
		    List<String> line1 = plugin.getPluginConfig("Spawner")
		            .getStringList("recipe1");
            List<String> line2 = plugin.getPluginConfig("Spawner")
                    .getStringList("recipe2");
            List<String> line3 = plugin.getPluginConfig("Spawner")
                    .getStringList("recipe3");
		    readRecipe(spawnerRecipe = new ShapedRecipe( spawnerRecipe_Default.getResult() ), line1, line2, line3);
		} catch( Exception e ) {
            PluginBase.log(ChatColor.DARK_RED +"[CBaS] INVALID " +
                    "Spawner RECIPE!!! Using Default");
            if(plugin.debug)
                PluginBase.log(ChatColor.AQUA +"[CBas][debug] reason: "+ e.getMessage());
            
            // in the case they set an invalid, set to the default
            spawnerRecipe = spawnerRecipe_Default;
		}
        
        
        // Exactly one recipe of each kind, custom or default, reaches the server.
        plugin.getServer().addRecipe( commandBlockRecipe );
		plugin.getServer().addRecipe( spawnerRecipe );
		
		if(plugin.debug) PluginBase.log(ChatColor.AQUA +"[CBaS][debug] registered 2 recipes!");
	}
	
	
	@SuppressWarnings("deprecation")
	public static void removeRecipe(ShapedRecipe recipe) {
		// The server's recipe iterator; it.remove() below deletes entries from the server itself.
		Iterator<Recipe> it = plugin.getServer().recipeIterator();
		
		recipes: while( it.hasNext() ) {
			Recipe itRecipe = it.next();
			
			if(itRecipe instanceof ShapedRecipe) {//only shaped recipes are compared
				ShapedRecipe itShaped = (ShapedRecipe)itRecipe;
				
				Map<Character, ItemStack> m = itShaped.getIngredientMap();
				Map<Character, ItemStack> n = recipe.getIngredientMap();
				
				// Quick filter: the candidate must contain every ingredient of the target before
				// shapes are compared.
				if(! m.values().containsAll( n.values() )) continue;//if this isn't our recipe, compare next
				
				String list[]  = itShaped.getShape();
				if(list.length != 3) continue;//our recipes have 3 rows
				// The rows are concatenated so that index i is the same grid cell in both recipes.
				// Shape letters differ (config recipes use a to i, the defaults use r, d or b), so
				// each recipe's cells are looked up in its own ingredient map.
				String listString = list[0]+list[1]+list[2];
				String list2[] = recipe  .getShape();
				String listString2 = list2[0]+list2[1]+list2[2];

                try {
                    for(int i = 0; i < listString.length(); i++) {
                        // A cell mismatches when either side has an ingredient and the two differ.
                        // If only the target side has one, m.get returns null and .equals throws,
                        // which the catch treats as a mismatch.
                        if((
                                m.get( listString .charAt(i) ) != null ||
                                n.get( listString2.charAt(i) ) != null)
                                    && 
                                !m.get( listString .charAt(i) ).equals(
                                n.get( listString2.charAt(i) ))
                           )
                            continue recipes;//recipes dont match -> compare next
                    }
                } catch(NullPointerException npe) {
                    continue; // an ingredient missing on one side means the recipes don't match
                }
                
				// The loop continues after removing, so every matching recipe is deleted, not just
				// the first.
				it.remove();
				
				if(plugin.debug)
					PluginBase.log(ChatColor.AQUA +"[CBaS][debug] Recipe removed!");
			}
		}
	}
	
	
	
	/**
	 * Returns the recipe chosen at the latest registration; onDisable passes it to removeRecipe.
	 */
	public static ShapedRecipe getCommandBlockRecipe() {
		return commandBlockRecipe;
	}
	
	public static ShapedRecipe getSpawnerRecipe() {
		return spawnerRecipe;
	}
	
}
