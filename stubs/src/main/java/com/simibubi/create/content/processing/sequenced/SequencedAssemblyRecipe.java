// Stand-in for Create 6 (com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A multi-step assembly as data: a base ingredient, a transitional item, the step sequence run
 * {@code loops} times, and a weighted result pool whose first entry is the intended output.
 */
public class SequencedAssemblyRecipe implements Recipe<Object> {
    private final Ingredient ingredient;
    private final ItemStack transitionalItem;
    private final List<SequencedRecipe<?>> sequence;
    private final int loops;
    public final List<ProcessingOutput> resultPool = new ArrayList<>();

    public SequencedAssemblyRecipe(Ingredient ingredient, ItemStack transitionalItem, List<SequencedRecipe<?>> sequence,
                                   int loops, List<ProcessingOutput> resultPool) {
        this.ingredient = ingredient;
        this.transitionalItem = transitionalItem;
        this.sequence = sequence;
        this.loops = loops;
        this.resultPool.addAll(resultPool);
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public ItemStack getTransitionalItem() {
        return transitionalItem;
    }

    public List<SequencedRecipe<?>> getSequence() {
        return sequence;
    }

    public int getLoops() {
        return loops;
    }

    /** The first pool entry's share of the pool's total weight (0 for an empty pool). */
    public float getOutputChance() {
        float total = 0;
        for (ProcessingOutput o : resultPool) total += o.getChance();
        return resultPool.isEmpty() || total <= 0 ? 0 : resultPool.get(0).getChance() / total;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return resultPool.isEmpty() ? ItemStack.EMPTY : resultPool.get(0).getStack();
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.SEQUENCED_ASSEMBLY.getType();
    }
}
