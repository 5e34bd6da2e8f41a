// Stand-in for Structurize (com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.structurize.placement.handlers.placement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * The placement handlers, asked in list order: the first whose {@code canHandle} is true places the block.
 * {@link #add} puts a handler in front of the ones already present, so later additions take precedence
 * over earlier, more general ones.
 */
public final class PlacementHandlers {
    public static final List<IPlacementHandler> handlers = new CopyOnWriteArrayList<>();

    private PlacementHandlers() {
    }

    public static void add(final IPlacementHandler handler) {
        handlers.add(0, handler);
    }

    /** The first handler that can place {@code blockState} at {@code pos}, or null. */
    @Nullable
    public static IPlacementHandler getHandler(final Level world, final BlockPos pos, final BlockState blockState) {
        for (final IPlacementHandler handler : handlers) {
            if (handler.canHandle(world, pos, blockState)) {
                return handler;
            }
        }
        return null;
    }
}
