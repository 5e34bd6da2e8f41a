// Stand-in for Structurize (com.ldtteam.structurize.placement.IPlacementContext): plain replacement for the stand-in host.
package com.ldtteam.structurize.placement;

import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

/** What a placement handler knows about the paste in progress. */
public interface IPlacementContext {
    /** Whether the paste is a builder's "fancy" (survival) placement rather than an instant one. */
    boolean fancyPlacement();

    /** The blueprint's anchor in the world, if known. */
    @Nullable
    BlockPos getCenterPos();
}
