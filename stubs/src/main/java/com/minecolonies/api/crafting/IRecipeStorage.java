// Stand-in for MineColonies (com.minecolonies.api.crafting.IRecipeStorage): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.crafting;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A stored recipe: its token, inputs (merged per item) and output. */
public interface IRecipeStorage
{
    IToken<?> getToken();

    /** The inputs, one entry per distinct item with the summed amount. */
    List<ItemStorage> getCleanedInput();

    ItemStack getPrimaryOutput();
}
