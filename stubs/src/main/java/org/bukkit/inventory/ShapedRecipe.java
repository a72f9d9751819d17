// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * A recipe of up to three rows; each character of the shape but a space stands for one
 * ingredient, null until it is set.
 */
public class ShapedRecipe implements Recipe {
	private final ItemStack result;
	private String[] shape = {};
	private final Map<Character, ItemStack> ingredients = new HashMap<>();

	public ShapedRecipe(ItemStack result) {
		this.result = result.clone();
	}

	public ShapedRecipe shape(String... rows) {
		// Bukkit rejects shapes outside 1 to 3 rows of 1 to 3 characters; nothing is checked here.
		shape = rows.clone();
		ingredients.clear();
		for (String row : rows)
			for (char c : row.toCharArray())
				if (c != ' ')
					ingredients.put(c, null);
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		if (!ingredients.containsKey(key))
			throw new IllegalArgumentException("'" + key + "' is not in the shape");
		if (ingredient == null)
			throw new IllegalArgumentException("unknown material for '" + key + "'");
		ingredients.put(key, new ItemStack(ingredient));
		return this;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	public String[] getShape() {
		return shape.clone();
	}

	public Map<Character, ItemStack> getIngredientMap() {
		return new HashMap<>(ingredients);
	}
}
