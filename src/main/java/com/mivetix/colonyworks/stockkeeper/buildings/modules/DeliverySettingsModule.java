package com.mivetix.colonyworks.stockkeeper.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Stock Keeper's delivery settings: integer values by key, toggles stored as 0/1. Saved with
 * the building.
 */
public class DeliverySettingsModule extends AbstractBuildingModule implements IPersistentModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeliverySettingsModule.class);

    private static final String TAG_SETTINGS = "settings";

    private final Map<String, Integer> settings = new LinkedHashMap<>();

    /** Sets {@code key} to {@code value}; returns whether the stored value changed. */
    public boolean setSetting(final String key, final int value) {
        final Integer old = settings.put(key, value);
        // Re-sending the same value leaves the module clean.
        final boolean changed = old == null || old != value;
        if (changed) {
            LOGGER.debug("[ColonyWorks] Stock Keeper delivery setting {} set to {}", key, value);
            markDirty();
        }
        return changed;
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
