// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeHolder): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
