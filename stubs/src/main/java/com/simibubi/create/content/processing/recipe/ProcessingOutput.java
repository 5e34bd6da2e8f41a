// Stand-in for Create 6 (com.simibubi.create.content.processing.recipe.ProcessingOutput): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.world.item.ItemStack;

/** One result of a processing recipe, produced with a chance (1 = always). */
public class ProcessingOutput {
    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() {
        return stack;
    }

    public float getChance() {
        return chance;
    }
}
