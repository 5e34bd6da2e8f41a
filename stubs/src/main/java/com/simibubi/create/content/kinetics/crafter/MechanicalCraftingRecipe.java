// Stand-in for Create 6 (com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.crafter;

import com.simibubi.create.AllRecipeTypes;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** A shaped recipe for mechanical crafters (any grid size). */
public class MechanicalCraftingRecipe extends ShapedRecipe {
    public MechanicalCraftingRecipe(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        super(width, height, ingredients, result);
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.MECHANICAL_CRAFTING.getType();
    }
}
