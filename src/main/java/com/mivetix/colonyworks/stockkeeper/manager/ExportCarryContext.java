package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.colony.ai.CarryContext;
import com.mivetix.colonyworks.colony.interaction.CarryStuckAlert;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.simibubi.create.content.logistics.itemHatch.ItemHatchBlock;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Stock Keeper's carry behaviour for exports: it sources earmarked items from the
 * warehouse racks, carries them to the stage drop target, and on completion settles the
 * earmark and dispatches a hop to the stamped {@link BuildingFreightDepot}'s catcher
 * address, tracking the leg in the {@link ExportHopLedger}.
 */
public final class ExportCarryContext implements CarryContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportCarryContext.class);

    private final BuildingStockKeeper building;
    /** Cargo this worker picked up for the current task. Set on every
     *  {@link #onRackPick}; settled in {@link #onTaskComplete} and zeroed on completion
     *  or abort. */
    private int pickedThisTask = 0;

    /** Consecutive passes each earmark found no rack holding its item. */
    private final Map<ItemMatch.ItemStackKey, Integer> emptyPasses = new HashMap<>();

    /** Consecutive empty-rack passes before an earmark is released. */
    private static final int RELEASE_GRACE_PASSES = 3;

    public ExportCarryContext(BuildingStockKeeper building) {
        this.building = building;
    }

    /** {@code -Dcolonyworks.sk.trace=true}: verbose export tracing. */
    private static final boolean TRACE = Boolean.getBoolean("colonyworks.sk.trace");

    /** Finds the rack that holds each earmarked item and builds a carry task to the stage
     *  drop target; earmarks whose item stays absent from the racks are released. */
    @Override
    public Optional<CarryTask> nextCarryTask(final Level level) {
        final EmpireTradeModule m = building.getFirstModuleOccurance(EmpireTradeModule.class);
        if (m == null || m.earmarks().isEmpty()) {
            if (TRACE) LOGGER.info("[SKTrace] export nextCarryTask EMPTY: module={} earmarks={}",
                m != null, m == null ? "n/a" : m.earmarks());
            return Optional.empty();
        }
        final BlockPos target = building.stageDropTarget(level);
        if (target == null) {
            if (TRACE) LOGGER.info("[SKTrace] export nextCarryTask EMPTY: stageDropTarget=NULL (earmarks={})", m.earmarks());
            return Optional.empty();
        }

        // Iterates a snapshot, so releasing an earmark with consumeEarmark inside the loop cannot
        // disturb the iteration.
        for (java.util.Map.Entry<ItemMatch.ItemStackKey, Integer> e : Map.copyOf(m.earmarks()).entrySet()) {
            final Item item = e.getKey().toStack().getItem();
            final BlockPos rack = rackContaining(level, item);
            if (rack == null) {
                // Miss. Escalate only past the debounce — see RELEASE_GRACE_PASSES.
                final int miss = emptyPasses.merge(e.getKey(), 1, Integer::sum);
                if (miss >= RELEASE_GRACE_PASSES) {
                    emptyPasses.remove(e.getKey());
                    // The racks no longer hold the item, so the earmark is released.
                    m.consumeEarmark(e.getKey(), e.getValue());
                    LOGGER.debug("{} Export earmark released — {} x{} not in the racks after {} passes",
                        "[Ordering]", item, e.getValue(), miss);
                }
                continue;
            }
            // Found in a rack: clear the miss count and carry the earmarked amount.
            emptyPasses.remove(e.getKey());
            // Reset whenever a new task is issued, so picks from an earlier task never feed this
            // task's settlement.
            pickedThisTask = 0;
            // Asks for the full earmarked amount; settlement later uses what was actually picked,
            // not this figure.
            return Optional.of(new CarryTask(rack, target, item, e.getValue(),
                CarryTask.Kind.FEED_INPUT));
        }
        return Optional.empty();
    }

    /** An item hatch is fed through the block its facing points at; everything else uses
     *  the inherited generic drop. */
    @Override
    public ItemStack dropInto(final Level level, final BlockPos pos, final ItemStack stack) {
        final BlockState st = level.getBlockState(pos);
        if (st.getBlock() instanceof ItemHatchBlock) {
            // A hatch takes no items itself; the stack goes to the block its facing points at.
            final BlockPos pushTo =
                pos.relative(st.getValue(HorizontalDirectionalBlock.FACING));
            final IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pushTo, null);
            if (h != null) {
                // Real insert; the returned stack is the remainder the target could not take.
                return ItemHandlerHelper.insertItemStacked(h, stack, false);
            }
        }
        // Used when the block is not a hatch or the faced block has no item handler.
        return CarryContext.super.dropInto(level, pos, stack);
    }

    /** Accumulates what this worker picked for the current task; the sum is settled in
     *  {@link #onTaskComplete}. */
    @Override
    public void onRackPick(final Level level, final BlockPos rack, final Item item, final int count) {
        pickedThisTask += count;
    }

    /** Settles the picked amount against the earmark, then broadcasts a hop to the stamped
     *  depot's catcher address and opens a hop leg for it (see {@link ExportHopLedger}). */
    @Override
    public void onTaskComplete(final Level level, final CarryTask task) {
        // The stuck alert is cleared on every completion, even when nothing was picked.
        CarryStuckAlert.cleared(building);
        // With nothing picked the earmark is left untouched and no hop is sent.
        if (pickedThisTask <= 0) return;
        final EmpireTradeModule m = building.getFirstModuleOccurance(EmpireTradeModule.class);
        if (m == null) return;
        // Rebuilt from the bare item, so data components on the earmarked stack are not part of
        // this key.
        final ItemMatch.ItemStackKey key = new ItemMatch.ItemStackKey(new ItemStack(task.item()));
        // The consumed amount may be smaller than what was picked; only that amount is shipped.
        final int consumed = m.consumeEarmark(key, pickedThisTask);
        // Zeroed before the later early returns, so the next task always starts from zero.
        pickedThisTask = 0;
        if (consumed <= 0) return;
        final BuildingFreightDepot depot = depotFor(m, key);
        if (depot == null) {
            // No active producer contract resolves to a stamped depot, so no hop is sent.
            LOGGER.debug("{} Hop dispatch skipped — no stamped depot resolves for {}",
                "[Ordering]", task.item());
            return;
        }
        final String addr = depot.getCatcherAddress();
        final boolean dispatched = building.dispatchHop(level, new ItemStack(task.item()), consumed, addr);
        if (dispatched) {
            LOGGER.info("{} Staging hop: {} x{} broadcast to depot catcher {}",
                "[Ordering]", task.item(), consumed, addr);
            // A leg is opened only for a hop that was actually broadcast.
            openHopLeg(level, m, key, consumed, depot);
        }
    }

    private void openHopLeg(final net.minecraft.world.level.Level level, final EmpireTradeModule m,
                            final ItemMatch.ItemStackKey key, final int count,
                            final BuildingFreightDepot depot) {
        // The leg is anchored to the depot's stage network; without one it is not tracked.
        UUID stageFreq = depot.getStageNetworkId();
        if (stageFreq == null) {
            LOGGER.debug("{} Hop leg not tracked — depot stage network uncommissioned", "[Ordering]");
            return;
        }
        // The game time is stored so the leg can later expire by age.
        m.hopLedger().open(key, count, stageFreq, level.getGameTime());
        // Marks the module dirty so the new leg is saved.
        m.markDirty();
    }

    /** Drops the picked count of the aborted task. */
    @Override
    public void onTaskAborted(final CarryTask task, final boolean retryable) {
        // Picks from an aborted task are discarded and the earmark stays whole.
        pickedThisTask = 0;
    }

    /** Raises the stuck-carry alert at the blocking position. */
    @Override
    public void onCarryStuck(final CarryTask task, final BlockPos blockingGate) {
        CarryStuckAlert.report(building, blockingGate);
    }

    @Override
    public Iterable<BlockPos> spillRacks() {
        return building.getRackPositions();
    }

    @Override
    public double walkSpeedMultiplier() {
        return building.getWalkSpeed();
    }

    /** The first rack currently holding {@code item}, scanned live. */
    private @Nullable BlockPos rackContaining(final Level level, final Item item) {
        // The first rack in getRackPositions order that holds any amount wins, even if it holds
        // less than the earmark.
        for (final BlockPos raw : building.getRackPositions()) {
            final IItemHandler h =
                level.getCapability(Capabilities.ItemHandler.BLOCK, raw, null);
            if (h == null) continue;
            for (int i = 0; i < h.getSlots(); i++) {
                // Matches by item type only, ignoring count and components.
                if (h.getStackInSlot(i).is(item)) return raw;
            }
        }
        return null;
    }

    /** The stamped freight depot of an active PRODUCER contract for this exact item, if any. */
    private @Nullable BuildingFreightDepot depotFor(final EmpireTradeModule m,
                                                     final ItemMatch.ItemStackKey key) {
        for (final TradeContractEntry c : m.operativeContracts()) {
            // Only active PRODUCER contracts name the depot that exports are sent to.
            if (c.role() != TradeContractEntry.Role.PRODUCER || !c.active()) continue;
            if (!key.equals(new ItemMatch.ItemStackKey(c.stack()))) continue;
            final IBuilding b =
                building.getColony().getServerBuildingManager().getBuilding(c.stampedDepotPos());
            // A stamped position that no longer holds a freight depot is skipped, and the search
            // moves on to the next contract.
            if (b instanceof BuildingFreightDepot d) return d;
        }
        return null;
    }

}
