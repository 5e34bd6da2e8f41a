package com.mivetix.colonyworks.colony.rs.location;

import com.minecolonies.api.colony.requestsystem.location.ILocation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The exact slot source of a rack pick: rack position, the capability face it was read through
 * (null for the unsided handler) and the slot index. It becomes the start of a courier Delivery,
 * so it is saved and synced through
 * {@link com.mivetix.colonyworks.colony.rs.factory.RackLocationFactory}.
 */
public record RackLocation(@NotNull ResourceKey<Level> dimension, @NotNull BlockPos pos, @Nullable Direction face,
                           int slot) implements ILocation {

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
