package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.manager.CarryTask;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * The callbacks a worker-agnostic carry tick uses; each building or hub worker supplies an adapter.
 */
public interface CarryContext {

    /** The worker's next task, or empty. */
    Optional<CarryTask> nextCarryTask(Level level);

    /** Record a pick taken from a rack. */
    void onRackPick(Level level, BlockPos from, Item item, int amount);

    /** What was actually taken for the task. */
    default void onTaskPick(Level level, CarryTask task, int taken) {}

    /** The task was delivered. */
    void onTaskComplete(Level level, CarryTask task);

    /** The task was aborted; {@code retryable} tells whether it may be retried. */
    void onTaskAborted(CarryTask task, boolean retryable);

    /** The carry could not reach its target. */
    default void onCarryStuck(CarryTask task, BlockPos target) {}

    /** Start feeding a FEED_RUN at its target; {@code false} by default. */
    default boolean beginRunFeed(Level level, CarryTask task) {
        // Adapters that do not override this refuse every FEED_RUN.
        return false;
    }

    /** Start feeding a STAGE_FEED at its target; {@code true} by default. */
    default boolean beginStageFeed(Level level, CarryTask task) {
        // Adapters that do not override this let every STAGE_FEED start.
        return true;
    }

    /** The run was fed. */
    default void onRunFed(Level level, CarryTask task) {}

    /** Racks to spill worker inventories into when there is no task. */
    Iterable<BlockPos> spillRacks();

    double walkSpeedMultiplier();

    /** Insert the carried stack into the block's item handler and return the leftover. */
    default ItemStack dropInto(Level level, BlockPos pos, ItemStack carried) {
        // A null side asks for the block's unsided item handler.
        final IItemHandler dst = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, (Direction) null);
        if (dst == null) {
            return carried;                // no handler: the whole stack is left over
        }
        // Not simulated: the items really move, merging into matching stacks first.
        return ItemHandlerHelper.insertItemStacked(dst, carried, false);
    }

    /** A follow-up task after a completed one; empty by default. */
    default Optional<CarryTask> continueCarry(Level level, CarryTask completed, int stranded) {
        // Adapters that do not override this never chain a follow-up task.
        return Optional.empty();
    }
}
