package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations on the inter-colony trade ledger: authoring a Contract, cancelling it, and re-homing
 * Contracts when a producer depot is removed. Authoring writes one entry under the same id on both
 * the requester's and the producer's ledger, staged at one of the producer's freight depots.
 *
 * <p>Cancelling removes the Contract from both ledgers: staging stops, loads in flight complete, and
 * staged stock remains until pulled.
 */
public final class TradeContracts {

    private static final Logger LOGGER = LoggerFactory.getLogger(TradeContracts.class);

    /** Why an authoring attempt was refused. */
    public enum AuthorResult {
        OK,
        NOT_SAME_EMPIRE,
        REQUESTER_UNCHARTERED,
        PRODUCER_UNCHARTERED,
        REQUESTER_NO_STOCKKEEPER,
        PRODUCER_NO_STOCKKEEPER,
        /** The item is already held by a restock policy or an operative Contract on the requester. */
        ITEM_CONFLICT_REQUESTER,
        /** The item is already held by a restock policy or a conflicting Contract on the producer. */
        ITEM_CONFLICT_PRODUCER,
        /** The producer has no freight depot to stage the Contract at. */
        NO_DEPOT,
        /** No depot has enough empty stage slots for the quantity. */
        NO_DEPOT_SPACE
    }

    public record Authoring(@NotNull AuthorResult result, @Nullable TradeContractEntry requesterEntry) {
        static Authoring fail(AuthorResult r) { return new Authoring(r, null); }
    }

    private TradeContracts() {}

    /**
     * Author a Contract: {@code requester} commissions {@code quantity × item} from {@code producer}.
     * Both colonies must be in one Empire with trading unlocked and a Stockkeeper each; the item must
     * not conflict on either side; and the producer must have a depot with room for the quantity. On
     * success writes both ledger entries sharing one id and returns the requester's entry.
     */
    @NotNull
    public static Authoring author(@NotNull IColony requester, @NotNull IColony producer,
                                   @NotNull ItemStack item, int quantity) {
        // The checks run in a fixed order, and that order decides which refusal is reported when
        // several apply: Empire, then charters, then Stockkeepers, then item conflicts, then depot
        // space.
        if (!EmpireApi.sameEmpire(requester, producer)) return Authoring.fail(AuthorResult.NOT_SAME_EMPIRE);
        if (!TradeDoor.isOpen(requester)) return Authoring.fail(AuthorResult.REQUESTER_UNCHARTERED);
        if (!TradeDoor.isOpen(producer)) return Authoring.fail(AuthorResult.PRODUCER_UNCHARTERED);

        EmpireTradeModule requesterModule = findTradeModule(requester);
        if (requesterModule == null) return Authoring.fail(AuthorResult.REQUESTER_NO_STOCKKEEPER);
        EmpireTradeModule producerModule = findTradeModule(producer);
        if (producerModule == null) return Authoring.fail(AuthorResult.PRODUCER_NO_STOCKKEEPER);

        // Item exclusivity: refuse when another policy or Contract already holds the item.
        if (TradePanels.conflictFor(requesterModule.getBuilding(), item, TradePanels.Panel.REQUESTER_CONTRACT) != null) {
            return Authoring.fail(AuthorResult.ITEM_CONFLICT_REQUESTER);
        }
        if (TradePanels.conflictFor(producerModule.getBuilding(), item, TradePanels.Panel.PRODUCER_CONTRACT) != null) {
            return Authoring.fail(AuthorResult.ITEM_CONFLICT_PRODUCER);
        }

        // Nothing is written to either ledger until every check and the depot choice have passed,
        // so a failed attempt leaves both ledgers untouched.
        Homing homed = home(producer, item, quantity, null);
        if (homed.result != AuthorResult.OK) return Authoring.fail(homed.result);

        // Both halves share this one random id. cancel and syncMirror find the mirror entry only
        // through it.
        UUID id = UUID.randomUUID();
        ColonyRef requesterRef = new ColonyRef(requester.getID(), requester.getDimension());
        ColonyRef producerRef = new ColonyRef(producer.getID(), producer.getDimension());
        // New Contracts start enabled and not suspended.
        TradeContractEntry requesterHalf = new TradeContractEntry(id, producerRef,
                TradeContractEntry.Role.REQUESTER, item, quantity, homed.depotPos, true, false);
        TradeContractEntry producerHalf = new TradeContractEntry(id, requesterRef,
                TradeContractEntry.Role.PRODUCER, item, quantity, homed.depotPos, true, false);
        // Both halves carry the same quantity, depot and flags, so each is an exact mirror of the
        // other apart from role and counterparty.
        requesterModule.addMirror(requesterHalf);
        producerModule.addMirror(producerHalf);

        LOGGER.info("{} Contract {} authored: colony {} keeps {} x{} from colony {}, staged at depot {}",
                "[Ordering]", id, requester.getID(),
                item.getHoverName().getString(), quantity, producer.getID(),
                homed.depotPos.toShortString());
        return new Authoring(AuthorResult.OK, requesterHalf);
    }

    /**
     * Cancel a Contract on both ledgers: staging stops, loads in flight complete, and staged stock
     * remains until pulled. Returns {@code false} if no such Contract exists here.
     */
    public static boolean cancel(@NotNull IColony colony, @NotNull UUID id) {
        EmpireTradeModule module = findTradeModule(colony);
        if (module == null) return false;
        // Only the first entry with this id is used.
        TradeContractEntry local = module.getTradeContracts().stream()
                .filter(c -> c.id().equals(id)).findFirst().orElse(null);
        if (local == null) return false;
        // The local entry is removed first. If the counterparty or its module cannot be found, the
        // mirror is left in place and the call still returns true.
        module.removeContract(id);
        // Remove the mirror entry on the counterparty's ledger as well.
        IColony counterparty = EmpireApi.getColonyByRef(local.counterparty());
        if (counterparty != null) {
            EmpireTradeModule other = findTradeModule(counterparty);
            if (other != null) other.removeContract(id);
        }
        LOGGER.info("{} Contract {} cancelled (drain-down): staging stops, in-flight completes, staged stock remains until pulled",
                "[Ordering]", id);
        return true;
    }

    /**
     * A producer's depot was removed. Every PRODUCER entry staged there is re-homed to another depot
     * with room; when none has room, the Contract is suspended. The change is synced to the mirror.
     */
    public static void onDepotRemoved(@NotNull IColony producer, @NotNull BlockPos removedDepot) {
        EmpireTradeModule module = findTradeModule(producer);
        if (module == null) return;
        // Entries are updated in place and none are removed.
        for (TradeContractEntry entry : module.getTradeContracts()) {
            // Only the producer half is re-homed here. The requester half picks up the new depot
            // and suspension state through syncMirror.
            if (entry.role() != TradeContractEntry.Role.PRODUCER) continue;
            if (!entry.stampedDepotPos().equals(removedDepot)) continue;
            Homing rehomed = home(producer, entry.stack(), entry.quantity(), removedDepot);
            if (rehomed.result == AuthorResult.OK) {
                entry.restamp(rehomed.depotPos);
                // A successful re-home also clears any earlier suspension.
                entry.setSuspended(false);
                LOGGER.info("{} Contract {} re-homed to depot {} after depot removal",
                        "[Ordering]", entry.id(), rehomed.depotPos.toShortString());
            } else {
                entry.setSuspended(true);
                LOGGER.info("{} Contract {} SUSPENDED — no depot can house it after depot removal",
                        "[Ordering]", entry.id());
            }
            // Marked dirty and synced once per affected entry, whether it was re-homed or
            // suspended.
            module.markDirty();
            syncMirror(entry);
        }
    }

    // ---- homing: choose the depot a Contract is staged at ------------------------------------------

    private record Homing(AuthorResult result, BlockPos depotPos) {}

    /**
     * Pick the producer depot with the most empty stage slots for {@code quantity} of {@code item}.
     * Deterministic: ties go to the depot with the lowest position long. The depot at {@code removed}
     * is never picked: it is still in the colony while its removal is handled.
     */
    private static Homing home(IColony producer, ItemStack item, int quantity, @Nullable BlockPos removed) {
        List<BuildingFreightDepot> depots = BuildingFreightDepot.allIn(producer).stream()
                .filter(d -> !d.getPosition().equals(removed)).toList();
        // On every failure path depotPos is BlockPos.ZERO, and callers read it only when the
        // result is OK.
        if (depots.isEmpty()) return new Homing(AuthorResult.NO_DEPOT, BlockPos.ZERO);

        BuildingFreightDepot best = null;
        // Starting at -1 means the first depot is always taken, even one with zero empty slots, so
        // failures come out as NO_DEPOT_SPACE rather than a null depot.
        int bestSlots = -1;
        // The depots are sorted ascending by position long, and the best is replaced only on a
        // strictly greater count, so the lowest position wins ties.
        for (BuildingFreightDepot depot
                : depots.stream().sorted(Comparator.comparingLong(d -> d.getPosition().asLong())).toList()) {
            int slots = depot.stageEmptySlots();
            if (slots > bestSlots) {
                bestSlots = slots;
                best = depot;
            }
        }
        // The whole quantity must fit into a single depot's empty stage slots.
        int slotsNeeded = Math.max(1, (quantity + item.getMaxStackSize() - 1) / Math.max(1, item.getMaxStackSize()));
        if (best == null || bestSlots < slotsNeeded) return new Homing(AuthorResult.NO_DEPOT_SPACE, BlockPos.ZERO);
        return new Homing(AuthorResult.OK, best.getPosition());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /**
     * The stage network of the depot a Contract is stamped to, resolved on the producer's colony.
     * {@code null} when the producer or the depot cannot be found.
     */
    @Nullable
    public static UUID stageNetworkOf(@NotNull IColony moduleColony, @NotNull TradeContractEntry contract) {
        // On the requester side the producer is the counterparty, so it is looked up from the
        // ledger reference.
        IColony producer = contract.role() == TradeContractEntry.Role.PRODUCER
                ? moduleColony
                : EmpireApi.getColonyByRef(contract.counterparty());
        if (producer == null) return null;
        IBuilding depot = producer.getServerBuildingManager().getBuilding(contract.stampedDepotPos());
        // A position that no longer holds a freight depot yields null.
        return depot instanceof BuildingFreightDepot d ? d.getStageNetworkId() : null;
    }

    @Nullable
    public static EmpireTradeModule findTradeModule(@Nullable IColony colony) {
        if (colony == null) return null;
        // The module comes from the first Stockkeeper carrying one, in building-map order. Modules
        // on other Stockkeepers are ignored.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingStockKeeper sk) {
                EmpireTradeModule module = sk.getFirstModuleOccurance(EmpireTradeModule.class);
                if (module != null) return module;
            }
        }
        return null;
    }

    /** Push this entry's mutable terms to its mirror, same id (no-op if the counterparty is gone). */
    private static void syncMirror(TradeContractEntry local) {
        IColony counterparty = EmpireApi.getColonyByRef(local.counterparty());
        if (counterparty == null) return;
        EmpireTradeModule module = findTradeModule(counterparty);
        if (module == null) return;
        for (TradeContractEntry mirror : module.getTradeContracts()) {
            if (mirror.id().equals(local.id())) {
                // Only quantity, enabled, suspended and the depot are copied. Id, item, role and
                // counterparty are never changed here.
                mirror.setQuantity(local.quantity());
                mirror.setEnabled(local.enabled());
                mirror.setSuspended(local.suspended());
                mirror.restamp(local.stampedDepotPos());
                module.markDirty();
                // Only the first mirror with the same id is updated.
                return;
            }
        }
    }
}
