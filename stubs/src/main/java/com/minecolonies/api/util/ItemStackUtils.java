// Stand-in for MineColonies (com.minecolonies.api.util.ItemStackUtils): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Item stack helpers. */
public final class ItemStackUtils
{
    private ItemStackUtils()
    {
    }

    /** Reads a stack written with {@code ItemStack#save}; empty when the tag holds none. */
    public static ItemStack deserializeFromNBT(final CompoundTag compound, final HolderLookup.Provider provider)
    {
        if (compound == null || compound.isEmpty())
        {
            return ItemStack.EMPTY;
        }
        return ItemStack.parseOptional(provider, compound);
    }
}
