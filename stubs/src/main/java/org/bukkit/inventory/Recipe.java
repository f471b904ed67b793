// Stand-in for Bukkit's org.bukkit.inventory.Recipe: what a recipe makes.
package org.bukkit.inventory;

public interface Recipe {
	ItemStack getResult();
}
