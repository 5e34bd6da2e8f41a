package com.mivetix.colonyworks.stockkeeper.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.NotNull;

/**
 * The Stock Keeper's delivery settings: integer values by key, toggles stored as 0/1. Saved with
 * the building.
 */
public class DeliverySettingsModule extends AbstractBuildingModule implements IPersistentModule {

    private static final String TAG_SETTINGS = "settings";

    private final Map<String, Integer> settings = new LinkedHashMap<>();

    /** Sets {@code key} to {@code value}; the caller marks the building dirty. */
    public void setSetting(final String key, final int value) {
        settings.put(key, value);
    }

    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        // Cleared first so a reload replaces the map instead of merging into it.
        settings.clear();
        final CompoundTag tag = compound.getCompound(TAG_SETTINGS);
        for (final String key : tag.getAllKeys()) {
            settings.put(key, tag.getInt(key));
        }
    }

    @Override
    public void serializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        final CompoundTag tag = new CompoundTag();
        settings.forEach(tag::putInt);
        compound.put(TAG_SETTINGS, tag);
    }
}
