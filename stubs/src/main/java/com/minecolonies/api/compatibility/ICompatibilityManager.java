// Stand-in for MineColonies (com.minecolonies.api.compatibility.ICompatibilityManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.compatibility;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Item lists the host computes at start. */
public interface ICompatibilityManager
{
    /** One stack of every known item. */
    List<ItemStack> getListOfAllItems();
}
