package com.mivetix.colonyworks.colony.rs.location;

import com.minecolonies.api.colony.requestsystem.location.ILocation;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable position in a dimension where items are handed off: a hut's courier intake, or the
 * building anchor a resolver reports as its location. Saved through
 * {@link com.mivetix.colonyworks.colony.rs.factory.IntakeLocationFactory}.
 */
public final class IntakeLocation implements ILocation {

    @NotNull private final ResourceKey<Level> dimension;
    @NotNull private final BlockPos pos;

    public IntakeLocation(@NotNull final ResourceKey<Level> dimension, @NotNull final BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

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

    @Override
    public boolean equals(final Object o) {
        return o instanceof IntakeLocation other && dimension.equals(other.dimension) && pos.equals(other.pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, pos);
    }

    @Override
    public String toString() {
        return "Intake[" + dimension.location() + " " + pos.toShortString() + "]";
    }
}
