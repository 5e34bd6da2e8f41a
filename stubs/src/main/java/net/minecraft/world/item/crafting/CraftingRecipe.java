// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.CraftingRecipe): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

/** A crafting-table recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
