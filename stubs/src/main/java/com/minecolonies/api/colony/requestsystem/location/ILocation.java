// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.location.ILocation): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.location;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.NotNull;

/** A position in a dimension (where a requester or resolver sits, where a delivery starts or ends). */
public interface ILocation {
    @NotNull BlockPos getInDimensionLocation();

    @NotNull ResourceKey<Level> getDimension();

    boolean isReachableFromLocation(@NotNull ILocation location);
}
