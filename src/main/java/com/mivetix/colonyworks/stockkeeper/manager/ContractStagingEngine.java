package com.mivetix.colonyworks.stockkeeper.manager;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes PRODUCER contracts' quotas into per-item colony Stack requests.
 * Quotas are summed per item, and the staged supply on each contract's depot
 * stage network (counted once per network) answers how much is already there.
 * Deficit per item = quota − staged − open Stack requests − earmarked − in hop;
 * it is recomputed every pass, not remembered.
 */
public final class ContractStagingEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContractStagingEngine.class);

    /** Per-request clamp on the quantity asked in a single pass. */
    private static final int DELIVERY_CAP = 36 * 16;

    /** Whether any staging request would be placed — recomputes the placements,
     *  creates nothing. */
    public boolean hasWork(@Nullable IBuilding deliveryHut,
            @Nullable EmpireTradeModule module) {
        // This reads the stage summaries and open requests just like processStaging, but it
        // creates no request.
        return !computePlacements(deliveryHut, module).isEmpty();
    }

    /** Recompute staging demands once and create a request for each deficit. */
    public void processStaging(Level level, IBuilding deliveryHut,
            @Nullable EmpireTradeModule module) {
        for (var p : computePlacements(deliveryHut, module)) {
            // The request's stack carries the clamped quantity as its count.
            var req = new Stack(p.stack.copyWithCount(p.quantity), p.quantity, 1);
            // Not resolvable by the requesting building itself, so it goes to the
            // colony economy.
            req.setCanBeResolvedByBuilding(false);
            deliveryHut.createRequest(req, true);
            LOGGER.debug("{} Staging: requested {} x{} from the colony economy (quota {} staged {} earmarked {} inHop {})",
                    "[Ordering]", p.stack.getHoverName().getString(), p.quantity,
                    p.quota, p.staged, p.earmarked, p.inHop);
        }
    }

    private record Placement(ItemStack stack, int quantity, int quota, int staged,
            int earmarked, int inHop) {}

    /**
     * The single derivation both {@link #hasWork} and {@link #processStaging} use:
     * per item, deficit = quota − staged − open Stack requests − earmarked − in hop.
     * An item is placed only when the deficit is positive and no Stack request for
     * it is open, capped at {@link #DELIVERY_CAP}.
     */
    private List<Placement> computePlacements(@Nullable IBuilding deliveryHut,
            @Nullable EmpireTradeModule module) {
        if (module == null || deliveryHut == null) return List.of();

        // Quota totals per item + staged supply once per depot freq.
        Map<ItemMatch.ItemStackKey, Obligation> obligations = new LinkedHashMap<>();
        IColony colony = deliveryHut.getColony();
        for (var contract : module.operativeContracts()) {
            if (contract.role() != TradeContractEntry.Role.PRODUCER || !contract.active()) continue;
            var key = new ItemMatch.ItemStackKey(contract.stack());
            // Contracts whose stacks give equal keys share one obligation; their quotas add up.
            var ob = obligations.computeIfAbsent(key, k -> new Obligation(contract.stack()));
            ob.quota += contract.quantity();
            UUID stageFreq = stageNetworkOf(colony, contract);
            // Set.add is false for a network already counted, so contracts on the same depot do
            // not count its stock twice. Two 100-quotas on one network holding 50 give quota 200
            // and staged 50, not 100.
            if (stageFreq != null && ob.countedStages.add(stageFreq)) {
                InventorySummary summary = LogisticsManager.getSummaryOfNetwork(
                        stageFreq, false);
                ob.staged += summary == null ? 0 : summary.getCountOf(contract.stack());
            }
        }
        if (obligations.isEmpty()) return List.of();

        List<Placement> placements = new ArrayList<>();
        for (var e : obligations.entrySet()) {
            Obligation ob = e.getValue();
            int inFlight = openRequestCountFor(deliveryHut, e.getKey());
            int earmarked = module.earmarkOf(e.getKey());
            int inHop = module.hopLedger().inHopOf(e.getKey());
            // Example: quota 200, staged 50, in flight 0, earmarked 30, in hop 20 gives a deficit
            // of 100.
            int deficit = ob.quota - ob.staged - inFlight - earmarked - inHop;
            // At most one open Stack request per item. Any remaining deficit waits until the open
            // requests close.
            if (deficit <= 0 || inFlight > 0) continue;
            int quantity = Math.min(deficit, DELIVERY_CAP);
            placements.add(new Placement(ob.stack, quantity, ob.quota, ob.staged, earmarked, inHop));
        }
        return placements;
    }

    private static int openRequestCountFor(IBuilding deliveryHut, ItemMatch.ItemStackKey key) {
        int count = 0;
        Collection<IToken<?>> open = deliveryHut.getOpenRequestsByRequestableType()
                .getOrDefault(TypeToken.of(Stack.class), List.of());
        for (IToken<?> token : open) {
            IRequest<?> request = deliveryHut.getColony().getRequestManager()
                    .getRequestForToken(token);
            // Tokens with no request, or with a non-Stack requestable, add nothing to the count.
            if (request != null && request.getRequest() instanceof Stack s
                    && key.equals(new ItemMatch.ItemStackKey(s.getStack())))
                count += s.getCount();
        }
        return count;
    }

    @Nullable
    private static UUID stageNetworkOf(@Nullable IColony colony, TradeContractEntry contract) {
        // With no colony, or no freight depot at the stamped position, the quota still counts but
        // no staged supply is subtracted.
        if (colony == null) return null;
        var depot = colony.getServerBuildingManager().getBuilding(contract.stampedDepotPos());
        return depot instanceof BuildingFreightDepot hut ? hut.getStageNetworkId() : null;
    }

    private static final class Obligation {
        final ItemStack stack;
        int quota;        // summed entry quotas for this item
        int staged;       // staged once per depot freq
        final Set<UUID> countedStages = new HashSet<>();

        Obligation(ItemStack stack) {
            // Count 1 — the stack is used for matching, not counting.
            this.stack = stack.copyWithCount(1);
        }
    }
}
