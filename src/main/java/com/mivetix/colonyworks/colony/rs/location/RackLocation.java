package com.mivetix.colonyworks.colony.rs.location;

import com.minecolonies.api.colony.requestsystem.location.ILocation;

import java.util.Objects;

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
public final class RackLocation implements ILocation {

    @NotNull private final ResourceKey<Level> dimension;
    @NotNull private final BlockPos pos;
    @Nullable private final Direction face;
    private final int slot;

    public RackLocation(@NotNull final ResourceKey<Level> dimension, @NotNull final BlockPos pos,
                        @Nullable final Direction face, final int slot) {
        this.dimension = dimension;
        this.pos = pos;
        this.face = face;
        this.slot = slot;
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

    @Nullable
    public Direction face() {
        return face;
    }

    public int slot() {
        return slot;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof RackLocation other && dimension.equals(other.dimension) && pos.equals(other.pos)
                && face == other.face && slot == other.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, pos, face, slot);
    }

    @Override
    public String toString() {
        return "Rack[" + dimension.location() + " " + pos.toShortString()
                + (face == null ? "" : " " + face.getName()) + " slot " + slot + "]";
    }
}
