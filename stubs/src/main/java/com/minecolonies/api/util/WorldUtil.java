// Stand-in for MineColonies (com.minecolonies.api.util.WorldUtil): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** World helpers. */
public final class WorldUtil
{
    private WorldUtil()
    {
    }

    /** Whether the chunk at chunk coordinates ({@code x}, {@code z}) is loaded. */
    public static boolean isChunkLoaded(final Level level, final int x, final int z)
    {
        return level != null && level.isLoaded(new BlockPos(x << 4, 0, z << 4));
    }
}
