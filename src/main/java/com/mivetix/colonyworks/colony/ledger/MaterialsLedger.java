package com.mivetix.colonyworks.colony.ledger;

import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A derived map of where items physically are, grouped by {@link BinClass}.
 * Readers work from the published {@link LedgerSnapshot}.
 */
public final class MaterialsLedger {

    /**
     * Only emits the claim-excess warning.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MaterialsLedger.class);

    /** Whether the chain send-port's source inventory is scanned as a {@link BinClass#CHAIN_OUT} bin.
     *  Opt-in via {@code -Dcw.transport.chainOut=true}. */
    public static volatile boolean CHAIN_OUT_BIN = Boolean.parseBoolean(System.getProperty("cw.transport.chainOut", "false"));

    /** Nothing static to reset. */
    public static void clearAll() {}

    /**
     * Only COURIER bins ignore position. Every other bin is keyed by the rack or block it scanned.
     */
    public enum BinClass { COURIER, STAGE_OUTPUT, STAGE_INPUT, BASIN, CHAIN_OUT }

    /** A bin's identity. COURIER uses {@code pos == null}; non-courier bins carry their rack pos. */
    public record Bin(BinClass cls, @Nullable BlockPos pos) {
        /** Null for COURIER. */
        public @Nullable BlockPos pos() { return pos; }
    }

    /** Published pointer; readers work from a consistent generation. */
    private final AtomicReference<LedgerSnapshot> published = new AtomicReference<>(LedgerSnapshot.EMPTY);
    /** Staging copy the scan mutates before publishing. */
    private final Map<Bin, Map<Item, Integer>> onHand = new HashMap<>();
    /** Nullable until wired, so snapshots still publish without it. */
    private ClaimLedger claimLedger;

    /** Last excess logged by the claim-excess warning, so it only logs when the claim-vs-stock gap changes.
     *  Reset when the gap closes. */
    private Map<Item, Integer> lastExcessWarned;

    /** Wire the claim ledger. */
    public void setClaimLedger(ClaimLedger claimLedger) { this.claimLedger = claimLedger; }

    /** Courier rack positions, including both halves of double racks. */
    private final List<BlockPos> courierHalves = new ArrayList<>();
    /**
     * Output rack positions from the last rebuild. Used so the CHAIN_OUT bin skips an inventory
     * already counted as STAGE_OUTPUT.
     */
    private final Set<BlockPos> outputRackPositions = new HashSet<>();

    /** Supplies the resolver id, read on every snapshot build. */
    private final Supplier<UUID> resolverId;

    /**
     * The supplier is queried on each snapshot build, so a resolver id that changes later is
     * picked up on the next rebuild.
     */
    public MaterialsLedger(@NotNull Supplier<UUID> resolverId) {
        this.resolverId = resolverId;
    }

    /**
     * Re-scan the rig in-scope inventories and atomically re-publish.
     */
    public void rebuild(@Nullable Level level, @NotNull RigTopology topology, long nowTick) {
        // Full rebuild of on-hand each pass.
        onHand.clear();
        // Cleared before the null-level check, so a rebuild without a level publishes no on-hand
        // stock and no per-half delivery claims. Transit claims are still published.
        courierHalves.clear();
        outputRackPositions.clear();
        if (level == null) {
            publish(buildSnapshot(nowTick));
            return;
        }

        // Courier bin: all courier racks fold into ONE bin. Both halves of a double rack are
        // recorded, but the partner half is skipped so the shared inventory is counted once.
        List<BlockPos> courierRacks = topology.getCourierRacks();
        // A null or empty courier list leaves no COURIER entry, and the claim-excess check then
        // sees zero stock.
        if (courierRacks != null && !courierRacks.isEmpty()) {
            Map<Item, Integer> courierBin = new HashMap<>();
            Set<BlockPos> visitedDoubleHalves = new HashSet<>();
            for (BlockPos rack : courierRacks) {
                // The skip depends on list order. With partners A then B, scanning A marks B, so B
                // is skipped. courierHalves still holds both A and B, even when B is not in the
                // courier list.
                if (visitedDoubleHalves.contains(rack)) {
                    continue; // already counted via its partner
                }
                courierHalves.add(rack);
                // Mark both halves of a double rack seen so we don't double-count.
                if (level.getBlockEntity(rack) instanceof AbstractTileEntityRack rackEntity) {
                    AbstractTileEntityRack other = rackEntity.getOtherChest();
                    if (other != null) {
                        visitedDoubleHalves.add(other.getBlockPos());
                        courierHalves.add(other.getBlockPos());
                    }
                }
                addHandlerContents(level, rack, courierBin);
            }
            // Bins are only stored when they hold at least one item, so an empty rack has no entry
            // at all.
            if (!courierBin.isEmpty()) {
                onHand.put(new Bin(BinClass.COURIER, null), courierBin);
            }
        }

        // Stage bins: collect unique physical positions first, so a rack shared by several stages
        // is only scanned once. Skipped until the topology has been scanned.
        if (topology.isScanned()) {
            Set<BlockPos> outputs = new HashSet<>();
            Set<BlockPos> inputs = new HashSet<>();
            Set<BlockPos> basins = new HashSet<>();
            for (RigTopology.Stage stage : topology.getStages()) {
                if (stage.outputRack() != null) outputs.add(stage.outputRack());
            }
            for (RigTopology.Stage stage : topology.getStages()) {
                if (stage.inputRack() != null) inputs.add(stage.inputRack());
                if (stage.idiom() == RigTopology.Idiom.BASIN && stage.holdingBlock() != null) {
                    basins.add(stage.holdingBlock());
                }
            }

            // Output racks are scanned first. An input rack or basin is only scanned if it wasn't
            // already counted, so a rack that is both one stage's output and the next stage's input
            // is ONE bin (keyed as STAGE_OUTPUT) and its stock counts once.
            Set<BlockPos> placed = new HashSet<>();
            // Output priority comes from running this loop first, not from HashSet iteration
            // order. A position in both outputs and inputs always becomes STAGE_OUTPUT.
            for (BlockPos pos : outputs) {
                outputRackPositions.add(pos);
                placed.add(pos);
                Map<Item, Integer> bin = new HashMap<>();
                addHandlerContents(level, pos, bin);
                if (!bin.isEmpty()) onHand.put(new Bin(BinClass.STAGE_OUTPUT, pos), bin);
            }
            for (BlockPos pos : inputs) {
                if (!placed.add(pos)) continue; // already counted as an output
                Map<Item, Integer> bin = new HashMap<>();
                addHandlerContents(level, pos, bin);
                if (!bin.isEmpty()) onHand.put(new Bin(BinClass.STAGE_INPUT, pos), bin);
            }
            for (BlockPos pos : basins) {
                if (!placed.add(pos)) continue; // already counted as an output or input
                Map<Item, Integer> bin = new HashMap<>();
                addHandlerContents(level, pos, bin);
                if (!bin.isEmpty()) onHand.put(new Bin(BinClass.BASIN, pos), bin);
            }
        }

        // CHAIN_OUT bin: the chain send-port's source inventory, gated on CHAIN_OUT_BIN. Skipped when
        // that inventory is already counted as an output rack.
        if (CHAIN_OUT_BIN && topology.getChainSendPort().isPresent()) {
            BlockPos chainPos = topology.getChainSendPort().get().sourceInventory();
            // Only output racks are checked here. Input racks and basins are not.
            if (!outputRackPositions.contains(chainPos)) {
                Map<Item, Integer> bin = new HashMap<>();
                addHandlerContents(level, chainPos, bin);
                if (!bin.isEmpty()) onHand.put(new Bin(BinClass.CHAIN_OUT, chainPos), bin);
            }
        }

        // Claim-excess check: log-only, recomputed from live state every pass. Warns only when the
        // claim-vs-stock gap changes.
        if (claimLedger != null) {
            // Only COURIER stock is compared, because the claims summed below are limited to
            // courier-pool views.
            Map<Item, Integer> observed = onHand.getOrDefault(new Bin(BinClass.COURIER, null), Map.of());
            // Sum unpicked courier-pool claims per item.
            Map<Item, Integer> claimSum = new HashMap<>();
            for (ClaimLedger.ClaimView view : claimLedger.liveViews()) {
                if (view.courierPool() && view.unpicked() > 0) {
                    claimSum.merge(view.item(), view.unpicked(), Integer::sum);
                }
            }
            // Example: claims {iron: 10} with observed {iron: 6} gives {iron: 4}. An item that is
            // observed but not claimed never appears.
            Map<Item, Integer> excess = excessOver(claimSum, observed);
            if (!excess.isEmpty()) {
                // Map equality is used, so a repeat of the same excess stays quiet. Any change in
                // item or amount logs again.
                if (!excess.equals(lastExcessWarned)) {
                    lastExcessWarned = excess;
                    LOGGER.warn(
                            "[ColonyWorks] [CW-B4] claims exceed observed stock — leak/theft/loss: {}", excess);
                }
            } else {
                lastExcessWarned = null; // gap closed; warn again on the next divergence
            }
        }

        publish(buildSnapshot(nowTick));
    }

    /** Per-item: {@code claims - observed} where positive, {@code {}} when no excess. */
    private static Map<Item, Integer> excessOver(Map<Item, Integer> claims, Map<Item, Integer> observed) {
        Map<Item, Integer> out = new HashMap<>();
        claims.forEach((item, qty) -> {
            // Items claimed but not observed count as 0 observed, so their whole claim is excess.
            int over = qty - observed.getOrDefault(item, 0);
            if (over > 0) out.put(item, over);
        });
        return out;
    }

    /** Append every non-empty slot of {@code pos}'s item handler into {@code sink}. */
    private static void addHandlerContents(Level level, BlockPos pos, Map<Item, Integer> sink) {
        // The null side asks for the block's side-independent handler. A position with no handler
        // adds nothing.
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) return;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            // Counts from every slot and every scanned handler are summed per item into the same
            // sink.
            if (!stack.isEmpty()) sink.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
    }

    /** Deep-copy the live ledger + per-resolver claims into an immutable snapshot. */
    private LedgerSnapshot buildSnapshot(long nowTick) {
        // The inner maps are copied per bin, so a later rebuild that clears onHand cannot change a
        // published snapshot.
        Map<Bin, Map<Item, Integer>> onHandCopy = new HashMap<>();
        for (Map.Entry<Bin, Map<Item, Integer>> entry : onHand.entrySet()) {
            onHandCopy.put(entry.getKey(), Map.copyOf(entry.getValue()));
        }
        // When no accounting exists for the resolver, the delivery map stays empty.
        UUID rid = resolverId.get();
        RequestAccounting acct = RequestAccounting.byResolver(rid);
        Map<BlockPos, Map<Item, Integer>> deliveryByHalf = new HashMap<>();
        if (acct != null) {
            for (BlockPos half : courierHalves) {
                // Only the halves recorded by the last rebuild are queried. Halves with no claimed
                // items are left out.
                Map<Item, Integer> reservedItems = acct.claimedAt(half);
                if (!reservedItems.isEmpty()) {
                    deliveryByHalf.put(half, Map.copyOf(reservedItems));
                }
            }
        }
        Map<IToken<?>, Map<Item, Integer>> fulfillmentByOwner = new HashMap<>();
        if (rid != null && acct != null) {
            acct.fulfillmentByOwner().forEach((owner, perItem) -> fulfillmentByOwner.put(owner, Map.copyOf(perItem)));
        }
        // Publish the live transit claims.
        List<ClaimLedger.ClaimView> transitClaims =
                claimLedger == null ? List.of() : List.copyOf(claimLedger.liveViews());
        // A null resolver id is replaced by a fixed zero UUID, so the snapshot field is never
        // null.
        return new LedgerSnapshot(nowTick, rid == null ? new UUID(0L, 0L) : rid,
                java.util.Collections.unmodifiableMap(onHandCopy), java.util.Collections.unmodifiableMap(deliveryByHalf),
                java.util.Map.copyOf(fulfillmentByOwner), transitClaims, List.of(), Map.of());
    }

    /** Observed item count across the given bin classes. */
    public int onHand(Item item, Set<BinClass> classes) {
        // Reads the staging map, not the published snapshot. It reflects the last rebuild and any
        // invalidateDerived since then.
        int total = 0;
        for (Map.Entry<Bin, Map<Item, Integer>> entry : onHand.entrySet()) {
            if (!classes.contains(entry.getKey().cls())) continue;
            total += entry.getValue().getOrDefault(item, 0);
        }
        return total;
    }

    public int chainOutOnHand(Item item) { return onHand(item, Set.of(BinClass.CHAIN_OUT)); }

    /** Atomically publish. */
    public void publish(LedgerSnapshot next) {
        // Readers holding an earlier snapshot keep it unchanged. Only later currentSnapshot calls
        // see the new one.
        published.set(next);
    }

    public LedgerSnapshot currentSnapshot() {
        return published.get();
    }

    public boolean isFresh(long nowTick) {
        return published.get().isFresh(nowTick);
    }

    /**
     * Drop all non-courier bin counts. The next {@link #rebuild} re-scans.
     */
    public void invalidateDerived() {
        // Only the staging map is changed. The published snapshot keeps its stage and basin counts
        // until the next publish.
        onHand.keySet().removeIf(b -> b.cls() != BinClass.COURIER);
    }

}
