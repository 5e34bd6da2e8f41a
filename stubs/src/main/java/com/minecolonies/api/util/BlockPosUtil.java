// Stand-in for MineColonies (com.minecolonies.api.util.BlockPosUtil): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;

/** Distances between block positions. */
public final class BlockPosUtil
{
    private BlockPosUtil()
    {
    }

    /** Straight-line distance between the two positions. */
    public static double getDistance(final BlockPos a, final BlockPos b)
    {
        final long dx = (long) a.getX() - b.getX();
        final long dy = (long) a.getY() - b.getY();
        final long dz = (long) a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Squared distance on the x/z plane (height ignored). */
    public static long getDistanceSquared2D(final BlockPos a, final BlockPos b)
    {
        final long dx = (long) a.getX() - b.getX();
        final long dz = (long) a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
