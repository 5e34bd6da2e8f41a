// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.IBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** A module of a building (server side). */
public interface IBuildingModule
{
    IBuilding getBuilding();

    IBuildingModule setBuilding(IBuilding building);

    BuildingEntry.ModuleProducer<?, ?> getProducer();

    IBuildingModule setProducer(BuildingEntry.ModuleProducer<?, ?> producer);

    void markDirty();

    boolean checkDirty();

    void clearDirty();

    /** Writes the data the client view of this module reads in its deserialize. */
    default void serializeToView(RegistryFriendlyByteBuf buf)
    {
    }
}
