// Stand-in for MineColonies (com.minecolonies.api.crafting.IGenericRecipe): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.crafting;

import net.minecraft.world.item.ItemStack;

/** A recipe as the crafting modules see it. */
public interface IGenericRecipe
{
    ItemStack getPrimaryOutput();
}
