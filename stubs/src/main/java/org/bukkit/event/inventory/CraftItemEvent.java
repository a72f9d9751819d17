// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;

/**
 * Taking the result out of a crafting grid.
 */
public class CraftItemEvent extends InventoryClickEvent {
	private final Recipe recipe;

	public CraftItemEvent(Recipe recipe, Player who, Inventory grid) {
		super(who, grid, 0, ClickType.LEFT, recipe.getResult());
		this.recipe = recipe;
	}

	public Recipe getRecipe() {
		return recipe;
	}
}
