// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.IPersistentModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A module that is saved with its building. */
public interface IPersistentModule extends IBuildingModule
{
    default void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound)
    {
    }

    default void serializeNBT(HolderLookup.Provider provider, CompoundTag compound)
    {
    }
}
