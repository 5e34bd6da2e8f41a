// Stand-in for Structurize (com.ldtteam.structurize.util.BlockUtils): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.structurize.util;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockUtils {
    private BlockUtils() {
    }

    /** Whether the block is something solid (neither air nor replaceable like grass or fluids). */
    public static boolean isAnySolid(final BlockState state) {
        return !state.isAir() && !state.canBeReplaced();
    }

    /**
     * Whether the block may be placed with nothing under it: solid blocks may; grass, torches and the like
     * need support. The builder places these in its solid (build) pass.
     */
    public static boolean canBlockFloatInAir(final BlockState state) {
        return isAnySolid(state);
    }
}
