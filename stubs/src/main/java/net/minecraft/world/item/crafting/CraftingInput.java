// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.CraftingInput): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The contents of a crafting grid. */
public record CraftingInput(int width, int height, List<ItemStack> items) {
}
