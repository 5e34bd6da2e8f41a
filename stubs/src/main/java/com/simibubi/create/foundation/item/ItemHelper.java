// Stand-in for Create 6 (com.simibubi.create.foundation.item.ItemHelper): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.item;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Item helpers. */
public class ItemHelper {

    /** Whether all ingredients accept exactly the same items (true for zero or one ingredient). */
    public static boolean matchAllIngredients(List<Ingredient> ingredients) {
        if (ingredients.size() <= 1) return true;
        Ingredient first = ingredients.get(0);
        for (int i = 1; i < ingredients.size(); i++) {
            Ingredient other = ingredients.get(i);
            for (ItemStack stack : first.getItems()) if (!other.test(stack)) return false;
            for (ItemStack stack : other.getItems()) if (!first.test(stack)) return false;
        }
        return true;
    }
}
