// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Recipe): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A recipe: its ingredients, its result and its type. {@code T} is the recipe's input kind. */
public interface Recipe<T> {
    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();
}
