// Stand-in for Create 6 (com.simibubi.create.content.processing.sequenced.SequencedRecipe): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

/** One step of a sequenced assembly; the step recipe's first ingredient is the item being assembled. */
public class SequencedRecipe<T extends ProcessingRecipe<?, ?>> {
    private final T recipe;

    public SequencedRecipe(T recipe) {
        this.recipe = recipe;
    }

    public T getRecipe() {
        return recipe;
    }
}
