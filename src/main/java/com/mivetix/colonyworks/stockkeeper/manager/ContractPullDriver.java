package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreqRetuner;
import com.mivetix.colonyworks.stockkeeper.config.ModConfig;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;
import com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports a desired stock level for REQUESTER trade contracts by pulling from the
 * producer's stage network.
 *
 * <h3>Level-regulation imports</h3>
 * A contract is a desired stock LEVEL: deficit = quantity − local stock. The
 * contract's stage network is resolved via {@link TradeContracts#stageNetworkOf};
 * its summary is read and, if it covers the deficit, ONE package request for the
 * deficit is broadcast on that network, addressed to this colony's import glob.
 *
 * <h3>Pace</h3>
 * Per-contract next-probe backoff: a contract that could not be pulled is not
 * re-probed before the configured interval. A contract with an open standing
 * order in the ledger is skipped.
 */
public final class ContractPullDriver {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContractPullDriver.class);

    /** The re-probe interval, read from {@link ModConfig} at each use. */
    private static int probeSpacingTicks() { return ModConfig.SERVER.speculativeCheckIntervalTicks.get(); }

    private final IColony colony;

    public ContractPullDriver(IColony colony) {
        this.colony = colony;
    }

    /** An order placed by a successful contract pull. */
    public static final class ContractPullOrder implements IncomingOrder {
        private final ItemStack item;
        private final int quantity;
        private final long requestedAtTick;
        public final UUID stageNetworkId;
        public final UUID contractId;

        /**
         * The quantity is the deficit measured when the pull was placed, and the placed tick is
         * the game time of that pass.
         */
        ContractPullOrder(ItemStack item, int quantity, long requestedAtTick, UUID stageNetworkId, UUID contractId) {
            // The item is copied, so later changes to the contract's stack do not alter a placed
            // order.
            this.item = item.copy();
            this.quantity = quantity;
            this.requestedAtTick = requestedAtTick;
            this.stageNetworkId = stageNetworkId;
            this.contractId = contractId;
        }

        @Override public ItemStack getItem() { return item; }
        @Override public int getQuantity() { return quantity; }
        @Override public long getPlacedTick() { return requestedAtTick; }
    }

    /** Per-contract "don't re-probe before this tick". */
    private final Map<UUID, Long> nextProbeTicks = new HashMap<>();
    /** Contracts whose source measured short or unreachable; cleared once the
     *  contract is satisfied, pulled, or no longer an active import. */
    private final Set<UUID> drySources = ConcurrentHashMap.newKeySet();

    /** Notified with the order placed on a successful pull. */
    @Nullable
    private Consumer<IncomingOrder> orderPlacedListener;

    public void setOrderPlacedListener(@Nullable Consumer<IncomingOrder> listener) {
        this.orderPlacedListener = listener;
    }

    /** Whether any contract is currently marked dry. */
    public boolean hasDrySource() {
        return !drySources.isEmpty();
    }

    /** Whether {@link #processContractPulls} may place something: the same deficit,
     *  ledger and backoff tests, without reading the stage summaries. */
    public boolean hasWork(long now, @Nullable EmpireTradeModule module, NetworkIntegration localNetwork,
            StandingOrderLedger ledger) {
        if (module == null || module.operativeContracts().isEmpty()) return false;
        for (var contract : module.operativeContracts()) {
            if (contract.role() != TradeContractEntry.Role.REQUESTER || !contract.active()) continue;
            long localStock = localNetwork.getStockLevel(contract.stack());
            // Local stock is clamped to Integer.MAX_VALUE before the int cast, so a very large
            // long count cannot wrap negative and show a false deficit. For example, quantity 64
            // with 10 in stock gives a deficit of 54.
            int deficit = contract.quantity() - (int) Math.min(localStock, Integer.MAX_VALUE);
            // hasWork only reads the marks and never clears them; clearing happens in
            // processContractPulls.
            if (deficit <= 0 || ledger.hasContract(contract.id())) continue;
            Long probe = nextProbeTicks.get(contract.id());
            if (probe != null && now < probe) continue;
            return true;
        }
        return false;
    }

    /** Evaluate every REQUESTER contract once. */
    public void processContractPulls(Level level, IBuilding building, EmpireTradeModule module,
            NetworkIntegration localNetwork, StandingOrderLedger ledger) {
        long now = level.getGameTime();
        // With no contracts at all, every dry mark is dropped, so hasDrySource reports false.
        if (module == null || module.operativeContracts().isEmpty()) {
            drySources.clear();
            return;
        }

        for (var contract : module.operativeContracts()) {
            if (contract.role() != TradeContractEntry.Role.REQUESTER || !contract.active()) {
                // Not an active import: drop its standing marks.
                drySources.remove(contract.id());
                nextProbeTicks.remove(contract.id());
                continue;
            }

            ItemStack item = contract.stack();
            long localStock = localNetwork.getStockLevel(item);
            // The same clamp as in hasWork; both must compute the deficit identically, or hasWork
            // and the pull disagree.
            int deficit = contract.quantity() - (int) Math.min(localStock, Integer.MAX_VALUE);
            if (deficit <= 0) {
                // Level met: clear standing marks so a later deficit pulls promptly.
                drySources.remove(contract.id());
                nextProbeTicks.remove(contract.id());
                continue;
            }

            // An open standing order already answers this deficit, so a second pull would order it
            // twice. Any backoff entry stays as it is.
            if (ledger.hasContract(contract.id())) continue;
            Long probe = nextProbeTicks.get(contract.id());
            if (probe != null && now < probe) continue;

            UUID stageFreq = stageNetworkOf(contract);
            if (stageFreq == null) {
                // No stage network resolvable for this contract — mark dry and back off.
                markDry(building, contract);
                // Backoff example: at tick 1000 with a 200-tick interval, this contract is not
                // probed again before tick 1200.
                nextProbeTicks.put(contract.id(), now + probeSpacingTicks());
                continue;
            }

            InventorySummary stage = LogisticsManager.getSummaryOfNetwork(stageFreq, false);
            // A missing summary counts as zero available, so it takes the dry path below.
            int available = stage == null ? 0 : stage.getCountOf(item);
            // Pulls are all-or-nothing. A stage holding 40 against a deficit of 54 orders nothing
            // rather than 40.
            if (available < deficit) {
                // The stage can't cover the deficit — nothing is ordered; re-probe later.
                markDry(building, contract);
                nextProbeTicks.put(contract.id(), now + probeSpacingTicks());
                continue;
            }

            // Broadcast one restock request for the whole deficit on the stage network.
            PackageOrderWithCrafts order = PackageOrderWithCrafts.simple(
                    List.of(new BigItemStack(item.copy(), deficit)));
            // Deliveries are addressed to this colony's import glob.
            String address = FreqRetuner.importDeliveryGlob(colony.getID());
            boolean success = LogisticsManager.broadcastPackageRequest(
                    stageFreq, LogisticallyLinkedBehaviour.RequestType.RESTOCK,
                    order, null, address);
            // A failed broadcast only backs off. It does not mark the contract dry, so no citizen
            // is notified.
            if (!success) {
                LOGGER.debug("{} Contract {} pull broadcast failed (no packagers on stage network?)", "[Ordering]", contract.id());
                nextProbeTicks.put(contract.id(), now + probeSpacingTicks());
                continue;
            }
            // A successful pull clears both marks, so the next deficit after delivery is probed
            // without waiting.
            drySources.remove(contract.id());
            nextProbeTicks.remove(contract.id());
            var placed = new ContractPullOrder(item, deficit, now, stageFreq, contract.id());
            // The listener hears only successful pulls; with no listener set, the order is simply
            // dropped here.
            if (orderPlacedListener != null) orderPlacedListener.accept(placed);
            LOGGER.info("{} Contract {}: ordered {} x{} from colony {} (stage depot {})", "[Ordering]", contract.id(),
                    item.getHoverName().getString(), deficit, contract.counterparty().id(),
                    contract.stampedDepotPos().toShortString());
        }
    }

    /** Marks a contract dry; only the fresh transition logs and notifies the
     *  building's assigned citizens. */
    private void markDry(IBuilding building, TradeContractEntry contract) {
        // Set.add is false when the id is already marked, so repeated dry probes neither log nor
        // notify again. The id is recorded even when building is null.
        if (!drySources.add(contract.id()) || building == null) return;
        var producer = EmpireApi.getColonyByRef(contract.counterparty());
        // If the producer colony cannot be found, its raw id is used as the name.
        String producerName = producer != null ? producer.getName()
                : String.valueOf(contract.counterparty().id());
        LOGGER.debug("{} Contract {}: source measured dry at colony {} — fulfillment refused",
                "[Ordering]", contract.id(), producerName);
        for (ICitizenData citizen : building.getAllAssignedCitizen()) {
            // Only CitizenData instances receive the interaction; other citizen data types are
            // skipped.
            if (citizen instanceof CitizenData data) {
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable(
                                "com.colonyworks.interaction.source_dry", producerName),
                        Component.translatable(
                                "com.colonyworks.interaction.source_dry"),
                        ChatPriority.IMPORTANT));
            }
        }
    }

    /** The stage network id for a contract, or null if it can't be resolved. */
    @Nullable
    private UUID stageNetworkOf(TradeContractEntry contract) {
        return TradeContracts.stageNetworkOf(colony, contract);
    }
}
