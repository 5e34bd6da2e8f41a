package com.mivetix.colonyworks.colony.rs.location;

import com.minecolonies.api.colony.requestsystem.location.ILocation;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable position in a dimension where items are handed off: a hut's courier intake, or the
 * building anchor a resolver reports as its location. Saved through
 * {@link com.mivetix.colonyworks.colony.rs.factory.IntakeLocationFactory}.
 */
public record IntakeLocation(@NotNull ResourceKey<Level> dimension, @NotNull BlockPos pos) implements ILocation {

    @Override
    @NotNull
    public BlockPos getInDimensionLocation() {
        return pos;
    }

    @Override
    @NotNull
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    /** Couriers reach any location in the same dimension. */
    @Override
    public boolean isReachableFromLocation(@NotNull final ILocation location) {
        return location.getDimension().equals(dimension);
    }
}
