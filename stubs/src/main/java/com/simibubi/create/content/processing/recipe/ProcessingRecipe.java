// Stand-in for Create 6 (com.simibubi.create.content.processing.recipe.ProcessingRecipe): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.recipe;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A machine recipe as data: item ingredients, fluid ingredients (held as given), rollable results,
 * duration and required heat. {@code I} is the input kind, {@code P} the parameter kind (not used by the stand-in).
 */
public class ProcessingRecipe<I, P> implements Recipe<I> {
    private final RecipeType<?> type;
    private final NonNullList<Ingredient> ingredients;
    private final List<?> fluidIngredients;
    private final List<ProcessingOutput> results;
    private final int processingDuration;
    private final HeatCondition requiredHeat;

    public ProcessingRecipe(RecipeType<?> type, NonNullList<Ingredient> ingredients, List<?> fluidIngredients,
                            List<ProcessingOutput> results, int processingDuration, HeatCondition requiredHeat) {
        this.type = type;
        this.ingredients = ingredients;
        this.fluidIngredients = fluidIngredients;
        this.results = results;
        this.processingDuration = processingDuration;
        this.requiredHeat = requiredHeat;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public List<?> getFluidIngredients() {
        return fluidIngredients;
    }

    public List<ProcessingOutput> getRollableResults() {
        return results;
    }

    /** Ticks one craft takes (0: the machine's default). */
    public int getProcessingDuration() {
        return processingDuration;
    }

    public HeatCondition getRequiredHeat() {
        return requiredHeat;
    }

    /** The first result's stack, or empty. */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.isEmpty() ? ItemStack.EMPTY : results.get(0).getStack();
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }
}
