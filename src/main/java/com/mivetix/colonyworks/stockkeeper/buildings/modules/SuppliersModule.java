package com.mivetix.colonyworks.stockkeeper.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;

/**
 * The outside Create logistics networks this Stock Keeper may order from, by network id, in the
 * player's priority order. Saved with the building.
 */
public class SuppliersModule extends AbstractBuildingModule implements IPersistentModule {

    private static final String TAG_SUPPLIERS = "suppliers";

    /** Network ids, highest priority first. */
    private final List<UUID> suppliers = new ArrayList<>();

    /** Drops the supplier with this network id; the caller marks the building dirty. */
    public void removeSupplier(final UUID networkId) {
        suppliers.remove(networkId);
    }

    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        // Cleared first so a reload replaces the list instead of appending to it.
        suppliers.clear();
        final ListTag list = compound.getList(TAG_SUPPLIERS, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < list.size(); i++) {
            suppliers.add(NbtUtils.loadUUID(list.get(i)));
        }
    }

    @Override
    public void serializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        final ListTag list = new ListTag();
        // List order is the priority order, so it is written as it stands.
        for (final UUID id : suppliers) {
            list.add(NbtUtils.createUUID(id));
        }
        compound.put(TAG_SUPPLIERS, list);
    }
}
