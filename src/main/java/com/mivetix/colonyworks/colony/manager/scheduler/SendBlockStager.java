package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The send-entry-block staging engine. As an accumulating chain output grows,
 * it is filled into the send entry block so that the dispatch can ship the
 * whole order at once.
 *
 * The host scheduler keeps the discovered target (send block) + inventory
 * facts (rack lists, stageable items); this class owns only the
 * decision/action logic.
 */
public final class SendBlockStager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendBlockStager.class);

    private final StagingHost host;
    /**
     * Passed as the grace window to recentlyAccumulating in nextFlush, so an item deposited within
     * the last 600 ticks stays in the send block.
     */
    private static final long FLUSH_GRACE_TICKS = 600L;  // ~30s — let an active accumulator GROW before flushing its partials

    public SendBlockStager(StagingHost host) {
        this.host = host;
    }

    /**
     * Drain redirect: route an output DRAIN straight INTO the send entry block
     * of an accumulating output whenever it has room, instead of parking it in
     * a stock rack. Only for a sink drain.
     * @return the send-entry-block to aim the drain at, or empty to fall back to
     *         fill-partner-or-rack.
     */
    public Optional<BlockPos> redirectDrainDest(Level level, Item item, ItemStack drainStack, boolean isSink) {

        // A non-null accumulation is enough to redirect, even one whose count is zero; nextTopUp,
        // by contrast, skips zero counts.
        if (isSink && MaterialsLedger.CHAIN_OUT_BIN && host.accumulation(item) != null) {
            BlockPos chainPos = host.sendBlock().orElse(null);  // cached, not re-discovered
            if (chainPos == null) return Optional.empty();
            // ONLY to real space — no overflow pile; otherwise fall back.
            IItemHandler chainHandler = PipelineScheduler.handlerAt(level, chainPos);
            // Any free room at all is enough to redirect; a completely full block falls back to
            // fill-partner-or-rack.
            if (chainHandler != null && PipelineScheduler.freeCapacityFor(chainHandler, drainStack) > 0) {
                return Optional.of(chainPos);
            }
        }
        return Optional.empty();
    }

    /** Per-scheduler rate-limit for the stage-decline probe (200 ticks ≈ 10s). */
    private long lastDeclineProbeTick = 0;

    /** [ServeTrace] Decline probe: logs WHY staging produced no top-up (rate-limited). */
    private void probeDecline(Level level, String detail) {
        long now = level.getGameTime();
        // A single timer is shared by every decline message, so one message silences all the
        // others for 200 ticks. Because the timer starts at 0, nothing is logged before game time
        // 200.
        if (now - lastDeclineProbeTick < 200) return;
        lastDeclineProbeTick = now;
        LOGGER.info("[ServeTrace] stage-decline {}", detail);
    }

    /**
     * Staging: for an ACCUMULATING chain output sitting in its source racks,
     * move the missing amount (accumulation MINUS what's already in the send
     * entry block) toward the block, capped by the block's free space.
     */
    public Optional<CarryTask> nextTopUp(Level level) {
        if (!MaterialsLedger.CHAIN_OUT_BIN) return Optional.empty();  // feature off

        // This pre-count only decides whether a missing block or handler is worth a decline log;
        // with nothing accumulating those exits stay silent.
        int liveAccsPre = 0;
        for (Item stageableItem : host.stageableItems()) {
            DeliveryRouter.ChainAccumulation accumulation = host.accumulation(stageableItem);
            if (accumulation != null && accumulation.count() > 0) liveAccsPre++;
        }
        BlockPos block = host.sendBlock().orElse(null);  // cached, not re-discovered
        if (block == null) {
            if (liveAccsPre > 0) probeDecline(level, "no send block cached (chainSendPort=null), liveEarmarks=" + liveAccsPre);
            return Optional.empty();
        }
        IItemHandler blockHandler = PipelineScheduler.handlerAt(level, block);
        if (blockHandler == null) {
            if (liveAccsPre > 0) probeDecline(level, "send block handler missing @" + block.toShortString());
            return Optional.empty();
        }
        StringBuilder why = new StringBuilder();
        int liveAccs = 0, stageable = 0;
        for (Item item : host.stageableItems()) {
            stageable++;
            DeliveryRouter.ChainAccumulation acc = host.accumulation(item);
            if (acc == null || acc.count() <= 0) continue;  // not accumulating
            liveAccs++;
            int inBlock = PipelineScheduler.countInRack(level, block, item);
            // Example: acc=64 and inBlock=40 give a shortfall of 24. With blockFree=10 the budget
            // is 10, and a source holding 6 yields a move of 6.
            int shortfall = acc.count() - inBlock;
            if (shortfall <= 0) { why.append(item).append(": full (acc=").append(acc.count()).append(" inBlock=").append(inBlock).append("); "); continue; }
            // Block-fill is checked here to avoid futile carries.
            ItemStack probe = new ItemStack(item);
            int blockFree = PipelineScheduler.freeCapacityFor(blockHandler, probe);
            if (blockFree <= 0) { why.append(item).append(": blockFree=0 (inBlock=").append(inBlock).append("); "); continue; }
            int budget = Math.min(shortfall, blockFree);
            // Source scan over the item's accumulation source racks (no global stock scan).
            StringBuilder srcWhy = new StringBuilder();
            for (BlockPos src : acc.sourceRacks()) {
                if (src.equals(block)) continue;  // block can't feed itself
                int onHand = PipelineScheduler.countInRack(level, src, item);
                if (onHand <= 0) { srcWhy.append(src.toShortString()).append("=0 "); continue; }
                // Only the first source with stock is used per call, so the rest of the budget is
                // left to later calls once this carry lands.
                int move = Math.min(budget, onHand);
                if (move <= 0) continue;
                LOGGER.debug("[ServeTrace] stage-topup {}x{} {} -> {} (earmark={} inBlock={})",
                        move, item, src.toShortString(), block.toShortString(), acc.count(), inBlock);
                // At most one carry is returned per call. An item later in stageableItems is only
                // considered when every earlier item is full, blocked or out of stock.
                return Optional.of(new CarryTask(src, block, item, move,
                        CarryTask.Kind.DRAIN_OUTPUT));
            }
            why.append(item).append(": all sources empty [").append(srcWhy).append("] (acc=").append(acc.count()).append(" shortfall=").append(shortfall).append(" blockFree=").append(blockFree).append("); ");
        }
        // A decline is logged only when some item was accumulating but none could be topped up.
        if (liveAccs > 0) {
            probeDecline(level, "block=" + block.toShortString() + " liveEarmarks=" + liveAccs + " stageableItems=" + stageable + " -> " + why);
        }
        return Optional.empty();
    }

    /**
     * A carry just landed. If it was a deposit into the send block, notify the
     * delivery router so held demand can be checked for dispatch.
     */
    public void onCarryComplete(Level level, CarryTask task, @Nullable IColony colony) {
        if (!MaterialsLedger.CHAIN_OUT_BIN) return;
        if (task == null || colony == null) return;
        BlockPos send = host.sendBlock().orElse(null);  // cached, not re-discovered
        // Only carries whose destination equals the cached send block count as staging deposits;
        // every other carry is ignored.
        if (send == null || !send.equals(task.to())) return;  // only staging deposits
        // Held-dispatch check: a deposit may give the held demand enough to dispatch.
        IRequestManager rm = colony.getRequestManager();
        // Without a request manager there is nothing to notify, so the deposit is dropped
        // silently.
        if (rm == null) return;
        LOGGER.debug("[ServeTrace] deposit {} @ {} -> held-dispatch check", task.item(), send.toShortString());
        DeliveryRouterManager
                .getOrCreate(colony).notifyDeposit(rm, task.item());
    }

    /**
     * Flush: move stock sitting in the send block back to a stock rack with
     * room, once its item is no longer accumulating.
     */
    public Optional<CarryTask> nextFlush(Level level) {
        if (!MaterialsLedger.CHAIN_OUT_BIN) return Optional.empty();
        BlockPos chainPos = host.sendBlock().orElse(null);  // cached, not re-discovered
        if (chainPos == null) return Optional.empty();
        IItemHandler chainHandler = PipelineScheduler.handlerAt(level, chainPos);
        if (chainHandler == null) return Optional.empty();
        // An item spread over several slots is considered once, and countInRack totals it across
        // the whole block.
        Set<Item> seenFlush = new HashSet<>();
        for (int slot = 0; slot < chainHandler.getSlots(); slot++) {
            ItemStack inSlot = chainHandler.getStackInSlot(slot);
            if (inSlot.isEmpty()) continue;
            Item item = inSlot.getItem();
            if (!seenFlush.add(item)) continue;
            // Grace: DON'T flush a partial a chain is STILL growing (recent
            // deposit); flush only once production has stalled.
            if (host.recentlyAccumulating(item, level.getGameTime(), FLUSH_GRACE_TICKS)) continue;
            int total = PipelineScheduler.countInRack(level, chainPos, item);
            if (total <= 0) continue;
            // The stack used for the courier room check is capped at one max stack. For example, a
            // total of 150 of a 64-stack item probes with 64, while the task still carries the
            // full total.
            ItemStack flushStack = inSlot.copyWithCount(Math.min(total, inSlot.getMaxStackSize()));
            BlockPos courier = PipelineScheduler.pickCourierWithSpace(level, host.stockRacks(), flushStack);
            // A full rack pool skips only this item; later items in the block are still tried.
            if (courier == null) continue;  // no rack room yet — retry next pass
            LOGGER.debug("[ServeTrace] stage-flush {}x{} {} -> {}",
                    total, item, chainPos.toShortString(), courier.toShortString());
            // At most one flush carry is returned per call.
            return Optional.of(new CarryTask(chainPos, courier, item, total,
                    CarryTask.Kind.DRAIN_OUTPUT));
        }
        return Optional.empty();
    }

}
