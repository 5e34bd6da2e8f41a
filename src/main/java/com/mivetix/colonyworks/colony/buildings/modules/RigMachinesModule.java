/*
 * Sends three rig status values to the client: the detected machine count, whether the topology
 * has been scanned, and whether a degraded rig was accepted. They are read from the host when it
 * is an AbstractSpecializedProductionBuilding, and nothing is persisted.
 */
package com.mivetix.colonyworks.colony.buildings.modules;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Rig Machines panel data. Server side serializes the number of detected machines, whether the rig
 * topology has been scanned, and whether a degraded rig has been accepted.
 */
public class RigMachinesModule extends AbstractBuildingModule implements IPersistentModule {

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf) {
        if (building instanceof AbstractSpecializedProductionBuilding) {
            AbstractSpecializedProductionBuilding rig = (AbstractSpecializedProductionBuilding) building;
            buf.writeInt(rig.getMachineManager().getDetectedMachines().size());
            buf.writeBoolean(rig.getTopology().isScanned());
            buf.writeBoolean(rig.isRigDegradedAccepted());
        } else {
            // Other hosts send zero and two false values, keeping the same three-field layout so
            // the view reads it the same way.
            buf.writeInt(0);
            buf.writeBoolean(false);
            buf.writeBoolean(false);
        }
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }

    @Override
    public void serializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }
}
