/*
 * Runs one citizen's carry trip as a phase machine that moves one step per tickCarry call. IDLE
 * asks the CarryContext for a task, WALK_TO_PICKUP walks to the task's source block, PICK moves
 * the task's item from that block's item handler into the citizen inventory, WALK_TO_DROP walks to
 * the destination and DROP unloads there. Phase, current task, trip count and watchdog fields
 * persist between calls, so one instance serves one carrier. A distance watchdog guards each
 * walking leg. A failed or leftover load is pushed onto the context's spill racks before the task
 * is reported aborted or complete.
 */
package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CarryDriver {

    private static final Logger LOGGER = LoggerFactory.getLogger(CarryDriver.class);

    /**
     * Phases run in the declared order, except that aborts return to IDLE and a DROP with leftover
     * items may jump back to WALK_TO_DROP.
     */
    private enum CarryPhase { IDLE, WALK_TO_PICKUP, PICK, WALK_TO_DROP, DROP }

    public static final double WALK_SPEED = 1.0D;
    /**
     * Squared distance to the block centre, so arrival means being within 2 blocks.
     */
    public static final double ARRIVE_DISTANCE_SQ = 4.0D;

    private CarryPhase carryPhase = CarryPhase.IDLE;
    private CarryTask  currentTask = null;
    /**
     * Items picked for the current task, summed over the source and any top-up racks. It is zeroed
     * on accept, abort and completion, and kept across a continued drop, so the logs report the
     * trip total.
     */
    private int        carriedThisTrip = 0;

    /**
     * Squared-distance gain needed to count as progress: going from 100.0 to 99.8 does not count,
     * but 100.0 to 99.7 does.
     */
    private static final double PROGRESS_EPSILON_SQ = 0.25D;
    /**
     * Consecutive watchdog calls without progress after which a leg is abandoned.
     */
    private static final int STUCK_ATTEMPTS = 10;

    /**
     * Closest squared distance reached on the current leg; starting at MAX_VALUE makes the first
     * watchdog call of a leg count as progress.
     */
    private double bestDistSq = Double.MAX_VALUE;
    private int    noProgressAttempts = 0;

    /**
     * Must run at the start of each walking leg, otherwise the best distance from the previous leg
     * would make the new leg look stuck.
     */
    private void resetWatchdog() {
        bestDistSq = Double.MAX_VALUE;
        noProgressAttempts = 0;
    }

    // Counts ticks without getting meaningfully closer; true once the carrier counts as stuck.
    private boolean watchdogTick(AbstractEntityCitizen entity, BlockPos target) {
        double distSq = entity.distanceToSqr(
                target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D);
        if (distSq < bestDistSq - PROGRESS_EPSILON_SQ) {
            bestDistSq = distSq;
            noProgressAttempts = 0;
            return false;
        }
        // The pre-increment makes the tenth consecutive non-improving call return true, and any
        // improving call in between resets the count.
        return ++noProgressAttempts >= STUCK_ATTEMPTS;
    }

    /**
     * Returns the carried items to the spill racks and reports the task as retryable. Driver state
     * is cleared before the stuck callback is raised with the unreachable target.
     */
    private void abortStuck(Level level, CarryContext ctx, AbstractEntityCitizen entity, BlockPos target) {
        CarryTask stuck = currentTask;
        spillRemainderToCourierRack(level, ctx, stuck, entity);
        ctx.onTaskAborted(stuck, true);
        currentTask = null;
        carriedThisTrip = 0;
        carryPhase = CarryPhase.IDLE;
        ctx.onCarryStuck(stuck, target);
    }

    /**
     * True for the whole trip, from accepting a task until an abort or completion sets IDLE again.
     */
    public boolean isBusy() { return carryPhase != CarryPhase.IDLE; }

    /**
     * Advances at most one phase per call and returns true whenever there was work this call;
     * false means a null argument or no task offered while idle.
     */
    public boolean tickCarry(Level level, AbstractEntityCitizen entity, CarryContext ctx) {
        if (level == null || entity == null || ctx == null) return false;
        switch (carryPhase) {
            case IDLE -> {
                Optional<CarryTask> next = ctx.nextCarryTask(level);
                if (next.isEmpty()) return false;
                currentTask = next.get();
                carriedThisTrip = 0;
                resetWatchdog();
                carryPhase = CarryPhase.WALK_TO_PICKUP;
                LOGGER.debug("[ColonyWorks] CarryDriver accepted {} {} ×{}: {} → {}",
                        currentTask.kind(), currentTask.item(), currentTask.maxCount(),
                        currentTask.from().toShortString(),
                        currentTask.to().toShortString());
                return true;
            }
            case WALK_TO_PICKUP -> {
                // A source block that has turned to air ends the task as non-retryable and spills
                // anything already carried.
                if (currentTask == null || !blockExists(level, currentTask.from())) {
                    abortAndDropCarried(level, ctx, entity);
                    return true;
                }
                // The watchdog runs before walkTo, so a carrier stalled just outside the arrival
                // radius is still caught.
                if (watchdogTick(entity, currentTask.from())) {
                    abortStuck(level, ctx, entity, currentTask.from());
                    return true;
                }
                // walkTo reissues the move order on each call until the carrier is in range; the
                // swing plays once on arrival.
                if (walkTo(entity, currentTask.from(), ctx)) {
                    swing(entity);
                    carryPhase = CarryPhase.PICK;
                }
                return true;
            }
            case PICK -> {
                if (currentTask == null) { carryPhase = CarryPhase.IDLE; return true; }
                int picked = pickFromHandler(level, currentTask.from(), currentTask, entity);
                // Source-only count, so the onRackPick call for the source below excludes items
                // taken from other racks, which are reported one rack at a time inside the loop.
                int fromSource = picked;
                // A FEED_RUN short of its batch tops up from the spill racks, skipping the source.
                // For example, maxCount 64 with 40 from the source leaves a gap of 24; if the
                // first other rack gives 10, the next is asked for 14.
                if (currentTask.kind() == CarryTask.Kind.FEED_RUN && picked < currentTask.maxCount()) {
                    for (BlockPos rack : ctx.spillRacks()) {
                        int gap = currentTask.maxCount() - picked;
                        if (gap <= 0) break;
                        if (rack.equals(currentTask.from())) continue;
                        // A temporary task with the gap as maxCount limits how much this rack may
                        // give.
                        int got = pickFromHandler(level, rack, new CarryTask(rack, currentTask.to(),
                                currentTask.item(), gap, currentTask.kind()), entity);
                        if (got > 0) ctx.onRackPick(level, rack, currentTask.item(), got);
                        picked += got;
                    }
                }
                carriedThisTrip += picked;
                // Zero means nothing reached the inventory on this trip, so the task is aborted as
                // retryable with nothing to spill.
                if (carriedThisTrip == 0) {
                    LOGGER.debug("[ColonyWorks] CarryDriver PICK empty for {} ×{} at {}: source had none — abort",
                            currentTask.item(), currentTask.maxCount(),
                            currentTask.from().toShortString());
                    ctx.onTaskAborted(currentTask, true);
                    currentTask = null;
                    carryPhase = CarryPhase.IDLE;
                    return true;
                }
                LOGGER.debug("[ColonyWorks] CarryDriver picked {} ×{} at {}",
                        currentTask.item(), picked, currentTask.from().toShortString());
                // Reported even when fromSource is 0, as when a FEED_RUN got every item from other
                // racks.
                ctx.onRackPick(level, currentTask.from(), currentTask.item(), fromSource);
                ctx.onTaskPick(level, currentTask, picked);
                resetWatchdog();
                carryPhase = CarryPhase.WALK_TO_DROP;
                return true;
            }
            case WALK_TO_DROP -> {
                if (currentTask == null) { carryPhase = CarryPhase.IDLE; return true; }
                if (!blockExists(level, currentTask.to())) {
                    abortAndDropCarried(level, ctx, entity);
                    return true;
                }
                if (watchdogTick(entity, currentTask.to())) {
                    abortStuck(level, ctx, entity, currentTask.to());
                    return true;
                }
                if (walkTo(entity, currentTask.to(), ctx)) {
                    swing(entity);
                    carryPhase = CarryPhase.DROP;
                }
                return true;
            }
            case DROP -> {
                if (currentTask == null) { carryPhase = CarryPhase.IDLE; return true; }
                // FEED_RUN is all-or-nothing and finishes or aborts the task inside
                // handleFeedRunDrop.
                if (currentTask.kind() == CarryTask.Kind.FEED_RUN) {
                    handleFeedRunDrop(level, ctx, entity);
                    return true;
                }
                if (currentTask.kind() == CarryTask.Kind.FEED_INPUT) {
                    // FEED_INPUT unloads only after the context accepts the stage feed; a refusal
                    // spills the load back and aborts as non-retryable.
                    if (!ctx.beginStageFeed(level, currentTask)) {
                        LOGGER.debug("[ColonyWorks] CarryDriver stage feed refused for {} ×{} at {} — spilling back",
                                currentTask.item(), carriedThisTrip,
                                currentTask.to().toShortString());
                        spillRemainderToCourierRack(level, ctx, currentTask, entity);
                        ctx.onTaskAborted(currentTask, false);
                        currentTask = null;
                        carriedThisTrip = 0;
                        carryPhase = CarryPhase.IDLE;
                        return true;
                    }
                }
                dropIntoDestination(level, ctx, currentTask.to(), currentTask, entity);
                LOGGER.debug("[ColonyWorks] CarryDriver dropped {} ×{} at {}",
                        currentTask.item(), carriedThisTrip, currentTask.to().toShortString());
                // Anything the destination refused is still in the inventory and is counted here.
                int remaining = countInInventory(entity, currentTask);
                if (remaining > 0) {
                    // The context may turn the leftover into a follow-on task. The current task is
                    // completed first, and the driver walks to the new destination without picking
                    // again.
                    Optional<CarryTask> next = ctx.continueCarry(level, currentTask, remaining);
                    if (next.isPresent()) {
                        ctx.onTaskComplete(level, currentTask);
                        currentTask = next.get();
                        // The follow-on drop leg starts with a fresh watchdog.
                        resetWatchdog();
                            carryPhase = CarryPhase.WALK_TO_DROP;
                        LOGGER.debug("[ColonyWorks] CarryDriver patrol continues with {} ×{} → {}",
                    currentTask.item(), remaining, currentTask.to().toShortString());
                        return true;
                    }
                }
                // With no follow-on, the leftover goes to the spill racks before completion; items
                // no rack accepts stay in the inventory.
                spillRemainderToCourierRack(level, ctx, currentTask, entity);
                ctx.onTaskComplete(level, currentTask);
                currentTask = null;
                carriedThisTrip = 0;
                carryPhase = CarryPhase.IDLE;
                return true;
            }
        }
        carryPhase = CarryPhase.IDLE;
        return false;
    }

    /**
     * Feeds a run batch only if four checks pass in order: the carrier holds at least maxCount,
     * beginRunFeed accepts, the destination has an item handler, and that handler has room for
     * everything carried. Otherwise nothing is inserted, the load is spilled back and the task
     * aborts as non-retryable. beginRunFeed is not called when the count is short. Both outcomes
     * end the task and return to IDLE.
     */
    private void handleFeedRunDrop(Level level, CarryContext ctx, AbstractEntityCitizen entity) {
        CarryTask task = currentTask;
        int carried = countInInventory(entity, task);
        boolean fed = false;
        if (carried >= task.maxCount() && ctx.beginRunFeed(level, task)) {
            IItemHandler dst = level.getCapability(Capabilities.ItemHandler.BLOCK, task.to(), (Direction) null);
            // Room is checked for the whole carried amount, not just maxCount, because insertAll
            // moves every matching stack.
            if (dst != null
                    && capacityFor(dst, new ItemStack(task.item())) >= carried) {
                insertAll(dst, task.item(), entity);
                fed = true;
            }
        }
        if (fed) {
            LOGGER.debug("[ColonyWorks] CarryDriver fed run batch {} ×{} at {}",
                    task.item(), carried, task.to().toShortString());
            ctx.onRunFed(level, task);
            ctx.onTaskComplete(level, task);
        } else {
            LOGGER.debug("[ColonyWorks] CarryDriver FEED_RUN aborted for {} ×{} at {} "
                    + "(carried {}) — spilling back",
            task.item(), task.maxCount(), task.to().toShortString(), carried);
            spillRemainderToCourierRack(level, ctx, task, entity);
            ctx.onTaskAborted(task, false);
        }
        currentTask = null;
        carriedThisTrip = 0;
        carryPhase = CarryPhase.IDLE;
    }

    /**
     * Sums how many more of probe's item the handler could take, capping each slot at the smaller
     * of its slot limit and the item's max stack size. Empty slots count only if the handler
     * accepts the item there. For example, with slot limit 64 and a 16-stack item, an empty valid
     * slot adds 16, a slot holding 10 of the same item and components adds 6, and a slot with
     * another item adds 0.
     */
    private static int capacityFor(IItemHandler dst, ItemStack probe) {
        int capacity = 0;
        for (int slot = 0; slot < dst.getSlots(); slot++) {
            ItemStack inSlot = dst.getStackInSlot(slot);
            int slotLimit = Math.min(dst.getSlotLimit(slot), probe.getMaxStackSize());
            if (inSlot.isEmpty()) {
                if (dst.isItemValid(slot, probe)) capacity += slotLimit;
            } else if (ItemStack.isSameItemSameComponents(inSlot, probe)) {
                capacity += Math.max(0, slotLimit - inSlot.getCount());
            }
        }
        return capacity;
    }

    /**
     * Moves every inventory stack of the item into dst; whatever dst refuses goes back into the
     * inventory.
     */
    private static void insertAll(IItemHandler dst, Item item,
                                  AbstractEntityCitizen entity) {
        InventoryCitizen inv = entity.getInventoryCitizen();
        if (inv == null) return;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack inSlot = inv.getStackInSlot(slot);
            if (inSlot.isEmpty() || inSlot.getItem() != item) continue;
            ItemStack taken = inv.extractItem(slot, inSlot.getCount(), false);
            ItemStack leftover = ItemHandlerHelper.insertItemStacked(dst, taken, false);
            if (!leftover.isEmpty()) {
                ItemHandlerHelper.insertItemStacked(inv, leftover, false);
            }
        }
    }


    /**
     * Matches by Item only, so stacks that differ in components are counted together.
     */
    private static int countInInventory(AbstractEntityCitizen entity, CarryTask task) {
        InventoryCitizen inv = entity.getInventoryCitizen();
        if (inv == null) return 0;
        int count = 0;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack inSlot = inv.getStackInSlot(slot);
            if (!inSlot.isEmpty() && inSlot.getItem() == task.item()) {
                count += inSlot.getCount();
            }
        }
        return count;
    }

    /**
     * Moves up to task.maxCount of task.item from the block at pos into the citizen inventory and
     * returns the count moved; it returns 0 when either side has no handler. Each slot is
     * simulated for both extract and insert first, so only what the inventory can hold is taken.
     * For example, with budget 20, a slot holding 30 and room for 12: peek gives 20, leftover 8,
     * 12 are taken and the loop stops.
     */
    private int pickFromHandler(Level level, BlockPos pos, CarryTask task, AbstractEntityCitizen entity) {
        IItemHandler src = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, (Direction) null);
        if (src == null) return 0;
        InventoryCitizen inv = entity.getInventoryCitizen();
        if (inv == null) return 0;
        int budget = task.maxCount();
        int picked = 0;
        for (int slot = 0; slot < src.getSlots() && budget > 0; slot++) {
            ItemStack inSlot = src.getStackInSlot(slot);
            if (inSlot.isEmpty() || inSlot.getItem() != task.item()) continue;
            int want = Math.min(budget, inSlot.getCount());
            ItemStack peek = src.extractItem(slot, want, true);
            if (peek.isEmpty()) continue;
            ItemStack leftover = ItemHandlerHelper.insertItemStacked(inv, peek.copy(), true);
            int actual = peek.getCount() - leftover.getCount();
            if (actual <= 0) break;
            ItemStack taken = src.extractItem(slot, actual, false);
            ItemStack reject = ItemHandlerHelper.insertItemStacked(inv, taken, false);
            if (!reject.isEmpty()) {
                ItemHandlerHelper.insertItemStacked(src, reject, false);
            }
            picked += actual;
            budget -= actual;
            // A partial fit means the inventory is full for this item, so later slots are not
            // tried.
            if (leftover.getCount() > 0) break;
        }
        return picked;
    }

    /**
     * Unloads each matching stack through ctx.dropInto, where a null or empty return counts as
     * fully accepted. On the first partial acceptance the leftover goes back into the inventory
     * and the loop stops.
     */
    private void dropIntoDestination(Level level, CarryContext ctx, BlockPos pos, CarryTask task,
                                     AbstractEntityCitizen entity) {
        InventoryCitizen inv = entity.getInventoryCitizen();
        if (inv == null) return;
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack inSlot = inv.getStackInSlot(slot);
            if (inSlot.isEmpty() || inSlot.getItem() != task.item()) continue;
            ItemStack taken = inv.extractItem(slot, inSlot.getCount(), false);
            if (taken.isEmpty()) continue;
            ItemStack leftover = ctx.dropInto(level, pos, taken);
            if (leftover != null && !leftover.isEmpty()) {
                ItemHandlerHelper.insertItemStacked(inv, leftover, false);
                break;
            }
        }
    }

    /**
     * Tries every spill rack in turn and pushes all matching stacks into each. What a rack refuses
     * returns to the inventory for the next rack; racks without an item handler are skipped.
     */
    private void spillRemainderToCourierRack(Level level, CarryContext ctx, CarryTask task,
                                             AbstractEntityCitizen entity) {
        InventoryCitizen inv = entity.getInventoryCitizen();
        if (inv == null) return;
        for (BlockPos rack : ctx.spillRacks()) {
            IItemHandler dst = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, (Direction) null);
            if (dst == null) continue;
            for (int slot = 0; slot < inv.getSlots(); slot++) {
                ItemStack inSlot = inv.getStackInSlot(slot);
                if (inSlot.isEmpty() || inSlot.getItem() != task.item()) continue;
                ItemStack taken = inv.extractItem(slot, inSlot.getCount(), false);
                if (taken.isEmpty()) continue;
                ItemStack leftover = ItemHandlerHelper.insertItemStacked(dst, taken, false);
                if (!leftover.isEmpty()) {
                    ItemHandlerHelper.insertItemStacked(inv, leftover, false);
                }
            }
        }
    }

    /**
     * Reports a non-retryable abort only when a task exists, but always clears the trip state.
     */
    private void abortAndDropCarried(Level level, CarryContext ctx, AbstractEntityCitizen entity) {
        if (currentTask != null) {
            spillRemainderToCourierRack(level, ctx, currentTask, entity);
            ctx.onTaskAborted(currentTask, false);
        }
        currentTask = null;
        carriedThisTrip = 0;
        carryPhase = CarryPhase.IDLE;
    }

    /**
     * Returns true and stops navigation once within ARRIVE_DISTANCE_SQ of the block centre.
     * Otherwise it orders a move to the spot one block above and returns false. The multiplier is
     * floored at 0.1, so a multiplier of 0 still walks at speed 0.1.
     */
    private boolean walkTo(AbstractEntityCitizen entity, BlockPos target, CarryContext ctx) {
        if (target == null) return false;
        double distSq = entity.distanceToSqr(
                target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D);
        if (distSq <= ARRIVE_DISTANCE_SQ) {
            entity.getNavigation().stop();
            return true;
        }
        double speed = WALK_SPEED * Math.max(0.1D, ctx.walkSpeedMultiplier());
        entity.getNavigation().moveTo(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D, speed);
        return false;
    }

    private static void swing(AbstractEntityCitizen entity) {
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Any non-air block counts as present.
     */
    private static boolean blockExists(Level level, BlockPos pos) {
        return !level.getBlockState(pos).isAir();
    }
}
