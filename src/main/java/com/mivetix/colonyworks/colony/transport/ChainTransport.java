package com.mivetix.colonyworks.colony.transport;

import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;
import com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chain transport: ships a delivery over the Create logistics network of the
 * source building's send terminal to the receive address of the target
 * building. Shipments are tracked per delivery token until the arrivals
 * credited to the target cover the requested count or the deadline passes.
 */
public final class ChainTransport implements ITransport {

    /**
     * Logs carry the "[ColonyWorks]" prefix; degradations are logged at warn level, the normal
     * flow at debug.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChainTransport.class);

    /**
     * Deadline backstop in game ticks, counted from dispatch. It is pushed back
     * by the time the destination spends unloaded (see {@link #poll}).
     */
    static final long CHAIN_DELIVERY_TIMEOUT = 36000L;

    /**
     * Per-delivery flight record, keyed by delivery token.
     */
    static final class Handle {
        final IToken<?> token;
        final ItemStack stack;
        final int count;
        /**
         * Items that actually left the source network at dispatch. Completion is judged against
         * count, not this value, so a partial shipment only ends through the deadline.
         */
        final int dispatched;
        final BlockPos targetId;
        /**
         * Running total of arrived items credited to this delivery by
         * {@link ChainTransport#credit}.
         */
        int credited;
        /**
         * Game tick after which the delivery counts as overdue; advanced while
         * the destination is unloaded.
         */
        long deadlineTick;
        /**
         * Game tick of the last {@link ChainTransport#poll}, used to measure the
         * unloaded time added to {@link #deadlineTick}.
         */
        long lastPollTick;

        Handle(IToken<?> token, ItemStack stack, int count, int dispatched,
               BlockPos targetId, long deadlineTick, long lastPollTick) {
            this.token = token;
            this.stack = stack;
            this.count = count;
            this.dispatched = dispatched;
            this.targetId = targetId;
            this.deadlineTick = deadlineTick;
            this.lastPollTick = lastPollTick;
        }
    }

    /**
     * Concurrent map, because credit may iterate the handles while dispatch, complete or release
     * change them.
     */
    private final Map<IToken<?>, Handle> inFlight = new ConcurrentHashMap<>();

    @Override
    @NotNull
    public String name() {
        return "chain";
    }

    /**
     * Request-time eligibility = {@link #structuralEligible} AND
     * {@link #stockReady}.
     */
    @Override
    public boolean isEligible(@NotNull IRequestManager manager,
                              @NotNull IRequest<? extends Delivery> delivery) {
        return structuralEligible(manager, delivery) && stockReady(manager, delivery);
    }

    @Override
    public boolean structuralEligible(@NotNull IRequestManager manager,
                                      @NotNull IRequest<? extends Delivery> delivery) {
        Delivery req = (Delivery) delivery.getRequest();
        return structuralEligible(manager.getColony(), req.getStart(), req.getTarget(), req.getStack());
    }

    /**
     * Structure check without stock: the research is unlocked, the colony has
     * chain infrastructure, the source building has a send terminal, the target
     * resolves to a different building and that building has a receive frog.
     *
     * @param colony    the colony (may be null)
     * @param start     the request's source endpoint location
     * @param target    the request's target endpoint location
     * @param stack     the requested item/count
     * @return true iff all structure clauses hold
     */
    public static boolean structuralEligible(@Nullable IColony colony,
            @NotNull ILocation start, @NotNull ILocation target, @NotNull ItemStack stack) {
        // An empty stack or a non-positive count is never eligible, so no zero-item shipment is
        // planned.
        if (stack.isEmpty() || stack.getCount() <= 0) {
            return false;
        }
        if (colony == null) {
            return false;
        }
        if (!ResearchEffects.unlocked(colony, ResearchEffects.CHAIN_LOGISTICS)) {
            return false;
        }
        Level level = colony.getWorld();
        if (level == null) {
            return false;
        }
        // The same tick is handed to both router lookups so they judge terminal state at one
        // moment.
        long now = level.getGameTime();

        // (1) the colony must have chain infrastructure at all.
        DeliveryRouter router = DeliveryRouterManager.getOrCreate(colony);
        if (!router.colonyHasChainInfra()) {
            return false;
        }

        // (2) resolve the SOURCE endpoint to its building and require a send terminal.
        IBuilding source = TransportEndpoints.resolveSourceBuilding(colony, start.getInDimensionLocation());
        if (source == null) {
            return false;
        }
        // Only the presence of a send terminal matters here; the frequency itself is not used
        // further.
        java.util.Optional<java.util.UUID> freqOpt = router.sendTerminal(source, now)
                .map(ChainTerminals.SendTerminal::freqId);
        if (freqOpt.isEmpty()) {
            return false;
        }

        // (3) resolve the TARGET endpoint to its building.
        IRequester targetRequester = TransportEndpoints.resolveDestinationBuilding(colony, target);
        IBuilding targetBuilding = (targetRequester instanceof IBuilding b) ? b : null;
        if (targetBuilding == null) {
            return false;
        }
        // (4) a delivery from a building to itself is not shipped by chain.
        if (source.getID().equals(targetBuilding.getID())) {
            return false;
        }
        // (5) the target needs a receive frog.
        return router.receiveFrog(targetBuilding, now).isPresent();
    }

    /**
     * True when the source building's send network holds at least the
     * requested count of the stack.
     */
    @Override
    public boolean stockReady(@NotNull IRequestManager manager,
                              @NotNull IRequest<? extends Delivery> delivery) {
        Delivery req = (Delivery) delivery.getRequest();
        ItemStack stack = req.getStack();
        int count = stack.getCount();
        if (stack.isEmpty() || count <= 0) {
            return false;
        }
        IColony colony = manager.getColony();
        if (colony == null) {
            return false;
        }
        IBuilding source = TransportEndpoints.resolveSourceBuilding(colony, req.getStart().getInDimensionLocation());
        if (source == null) {
            return false;
        }
        // Reads the frequency from the building directly rather than through the router, so no
        // router is created just to check stock.
        Optional<UUID> freqId = ChainTerminals.sendFreqId(source);
        if (freqId.isEmpty()) {
            return false;
        }
        InventorySummary summary = LogisticsManager.getSummaryOfNetwork(freqId.get(), true);
        return summary.getCountOf(stack) >= count;
    }

    @Override
    public boolean beginAccumulate(@NotNull IRequestManager manager,
                                   @NotNull IRequest<? extends Delivery> delivery,
                                   @NotNull DeliveryRouter router, long deadlineTick, @NotNull IToken<?> token) {
        // Returns false without posting an earmark when the source building cannot be resolved.
        BlockPos sourceId = sourceBuildingId(manager, delivery);
        if (sourceId == null) {
            return false;
        }
        Delivery req = (Delivery) delivery.getRequest();
        ItemStack stack = req.getStack();
        BlockPos sourceRack = req.getStart().getInDimensionLocation();
        router.postChainEarmark(sourceId, stack.getItem(), stack.getCount(), deadlineTick, token, sourceRack);
        return true;
    }

    @Override
    public void endAccumulate(@NotNull IRequestManager manager,
                              @NotNull IRequest<? extends Delivery> delivery,
                              @NotNull DeliveryRouter router, @NotNull IToken<?> token) {
        BlockPos sourceId = sourceBuildingId(manager, delivery);
        if (sourceId == null) {
            return;
        }
        IColony colony = manager.getColony();
        // With no world, the release falls back to tick 0.
        long now = colony != null && colony.getWorld() != null ? colony.getWorld().getGameTime() : 0L;
        router.releaseChainEarmark(sourceId, ((Delivery) delivery.getRequest()).getStack().getItem(), token, now);
    }

    @Nullable
    private static BlockPos sourceBuildingId(@NotNull IRequestManager manager,
                                             @NotNull IRequest<? extends Delivery> delivery) {
        IColony colony = manager.getColony();
        if (colony == null) {
            return null;
        }
        IBuilding source = TransportEndpoints.resolveSourceBuilding(colony,
                ((Delivery) delivery.getRequest()).getStart().getInDimensionLocation());
        return source == null ? null : source.getID();
    }

    /**
     * Broadcasts a package request on the source network addressed to the
     * target's receive terminal. The shipped amount is measured as the drop in
     * the network count; nothing shipped returns false so the courier takes
     * over, a partial shipment keeps its handle.
     */
    @Override
    public boolean dispatch(@NotNull IRequestManager manager,
                            @NotNull IRequest<? extends Delivery> delivery) {
        Delivery req = (Delivery) delivery.getRequest();
        ItemStack stack = req.getStack();
        int count = stack.getCount();
        IColony colony = manager.getColony();
        if (colony == null) {
            return false;
        }
        Level level = colony.getWorld();
        if (level == null) {
            return false;
        }
        IBuilding source = TransportEndpoints.resolveSourceBuilding(colony, req.getStart().getInDimensionLocation());
        if (source == null) {
            return false;
        }
        Optional<UUID> freqOpt = ChainTerminals.sendFreqId(source);
        if (freqOpt.isEmpty()) {
            return false;
        }
        UUID freqId = freqOpt.get();
        IBuilding target = targetBuilding(manager, delivery);
        if (target == null) {
            return false;
        }
        String address = ChainTerminals.receiveAddress(target);
        PackageOrderWithCrafts order = PackageOrderWithCrafts.simple(
                List.of(new BigItemStack(stack.copyWithCount(1), count)));

        // Pre-flight check: a network already short never broadcasts, so nothing leaves it for a
        // delivery the courier will redo anyway.
        int before = LogisticsManager.getSummaryOfNetwork(freqId, true).getCountOf(stack);
        if (before < count) {
            LOGGER.warn("[ColonyWorks] chain pre-flight short for delivery {}: network holds {} < {} of {}; "
                            + "not broadcasting, degrading to courier",
                    delivery.getId(), before, count, stack.getItem());
            return false;
        }
        // Refused before anything is extracted, so the courier carries the whole delivery.
        if (!level.isLoaded(target.getPosition())) {
            LOGGER.warn("[ColonyWorks] chain dispatch skipped for delivery {}: destination {} not resident; "
                            + "degrading to courier",
                    delivery.getId(), target.getPosition());
            return false;
        }
        boolean accepted = LogisticsManager.broadcastPackageRequest(freqId,
                LogisticallyLinkedBehaviour.RequestType.REDSTONE, order, null, address);
        int after = LogisticsManager.getSummaryOfNetwork(freqId, true).getCountOf(stack);
        // The shipped amount is inferred from the drop in the network count, e.g. 64 before and 40
        // after gives 24. Clamped at 0 in case the count rose between the two reads.
        int dispatched = Math.max(0, before - after);

        // Acceptance alone is not enough: an accepted request that moved nothing degrades to
        // courier.
        if (accepted && dispatched > 0) {
            // For example, 24 shipped of 32 requested still returns true and keeps the handle for
            // the full 32.
            if (dispatched < count) {
                LOGGER.warn("[ColonyWorks] chain dispatch partial for delivery {}: shipped {} of {} {}; "
                                + "keeping handle (deadline backstop \u2192 courier covers the rest)",
                        delivery.getId(), dispatched, count, stack.getItem());
            }
            IToken<?> token = delivery.getId();
            long now = level.getGameTime();
            long deadline = now + CHAIN_DELIVERY_TIMEOUT;
            // The handle keeps its own copy of the stack, so item matching in credit does not
            // follow later changes to the request's stack.
            inFlight.put(token, new Handle(token, stack.copy(), count, dispatched, target.getID(), deadline, now));
            LOGGER.debug("[ColonyWorks] chain dispatched {}x{} for delivery {} \u2192 {} "
                            + "(freq {}, target {}, deadline tick {})",
                    dispatched, stack.getItem(), token, address, freqId, target.getID(), deadline);
            return true;
        }
        LOGGER.warn("[ColonyWorks] chain dispatch extracted nothing for delivery {} "
                        + "(accepted={}, dispatched={}); degrading to courier",
                delivery.getId(), accepted, dispatched);
        return false;
    }

    /**
     * Credits items that arrived at a building to the in-flight handles
     * targeting it, earliest deadline first.
     */
    public void credit(@NotNull BlockPos buildingId, @NotNull List<ItemStack> contents) {
        // Shortcut when nothing is in flight, so arrivals cost nothing.
        if (inFlight.isEmpty()) {
            return;
        }
        for (ItemStack stack : contents) {
            if (stack.isEmpty()) {
                continue;
            }
            int remaining = stack.getCount();
            List<Handle> candidates = new ArrayList<>();
            for (Handle handle : inFlight.values()) {
                // Handles that are already fully credited are skipped, so their surplus flows on
                // to the next delivery.
                if (handle.targetId.equals(buildingId) && handle.credited < handle.count
                        && ItemStack.isSameItemSameComponents(handle.stack, stack)) {
                    candidates.add(handle);
                }
            }
            // The soonest deadline is served first. Items left over after all candidates are full
            // are credited to nothing.
            candidates.sort(Comparator.comparingLong(handle -> handle.deadlineTick));
            for (Handle handle : candidates) {
                if (remaining <= 0) {
                    break;
                }
                // For example, 20 arrive for A (needs 16, deadline 100) and B (needs 10, deadline
                // 200): A gets 16, B gets 4.
                int credit = Math.min(handle.count - handle.credited, remaining);
                handle.credited += credit;
                remaining -= credit;
                LOGGER.debug("[ColonyWorks] chain arrival credited {}x{} to delivery {} ({}/{})",
                        credit, stack.getItem(), handle.token, handle.credited, handle.count);
            }
        }
    }

    /**
     * True once the credited arrivals cover the count. While the destination
     * is unloaded, the elapsed time since the last poll is added to the deadline.
     */
    @Override
    public boolean poll(@NotNull IRequestManager manager,
                        @NotNull IRequest<? extends Delivery> delivery) {
        IToken<?> token = delivery.getId();
        Handle handle = inFlight.get(token);
        if (handle == null) {
            return false;
        }
        IColony colony = manager.getColony();
        Level level = colony == null ? null : colony.getWorld();
        if (level == null) {
            return false;
        }
        long now = level.getGameTime();
        // Completion is checked before the deadline extension, so a covered delivery returns true
        // even while its destination is unloaded.
        if (handle.credited >= handle.count) {
            return true;
        }
        if (!level.isLoaded(handle.targetId)) {
            // The time since the last poll is added only while unloaded, e.g. a last poll at 1000
            // and now at 1600 push the deadline back 600 ticks. Clamped so a lower game time never
            // pulls it forward.
            handle.deadlineTick += Math.max(0L, now - handle.lastPollTick);
        }
        // Updated on every poll, so time spent loaded is never added later.
        handle.lastPollTick = now;
        return false;
    }

    @Override
    public boolean isDeadlineExceeded(@NotNull IRequestManager manager,
                                      @NotNull IRequest<? extends Delivery> delivery) {
        Handle handle = inFlight.get(delivery.getId());
        if (handle == null) {
            return false;
        }
        IColony colony = manager.getColony();
        Level level = colony == null ? null : colony.getWorld();
        if (level == null) {
            return false;
        }
        // An unloaded destination never reports overdue; its deadline is pushed back in poll
        // instead.
        return level.isLoaded(handle.targetId) && level.getGameTime() >= handle.deadlineTick;
    }

    /**
     * Re-creates the handle of an in-flight delivery after a reload, with a
     * fresh deadline.
     */
    @Override
    @NotNull
    public ITransport.ReconcileResult reconcile(@NotNull IRequestManager manager,
                                                @NotNull IRequest<? extends Delivery> delivery) {
        IToken<?> token = delivery.getId();
        Delivery req = (Delivery) delivery.getRequest();
        ItemStack stack = req.getStack();
        int count = stack.getCount();
        if (stack.isEmpty() || count <= 0) {
            return ITransport.ReconcileResult.CANNOT;
        }
        IColony colony = manager.getColony();
        Level level = colony == null ? null : colony.getWorld();
        if (level == null) {
            return ITransport.ReconcileResult.CANNOT;
        }
        IBuilding target = targetBuilding(manager, delivery);
        if (target == null) {
            return ITransport.ReconcileResult.CANNOT;
        }
        long now = level.getGameTime();
        long deadline = now + CHAIN_DELIVERY_TIMEOUT;
        // After a reload the shipped amount is unknown, so dispatched is set to the full count.
        // Credited restarts at 0, and any existing handle for the token is replaced.
        inFlight.put(token, new Handle(token, stack.copy(), count, count, target.getID(), deadline, now));
        LOGGER.debug("[ColonyWorks] chain reconcile re-seeded delivery {} after reload (target {}, deadline tick {})",
                token, target.getID(), deadline);
        return ITransport.ReconcileResult.RESEEDED;
    }

    @Override
    public void complete(@NotNull IRequestManager manager,
                         @NotNull IRequest<? extends Delivery> delivery) {
        // Removing an absent token does nothing, so complete and release may both run for one
        // delivery.
        inFlight.remove(delivery.getId());
    }

    @Override
    public void release(@NotNull IToken<?> token) {
        inFlight.remove(token);
    }

    @Nullable
    private static IBuilding targetBuilding(@NotNull IRequestManager manager,
                                            @NotNull IRequest<? extends Delivery> delivery) {
        IRequester requester = TransportEndpoints.resolveDestinationBuilding(manager, delivery);
        // A destination that resolves to a requester other than a building yields null, and
        // callers then refuse or degrade.
        return requester instanceof IBuilding building ? building : null;
    }
}
