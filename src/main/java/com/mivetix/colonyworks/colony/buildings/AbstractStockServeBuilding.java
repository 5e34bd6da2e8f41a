package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.manager.MachineManager;
import com.mivetix.colonyworks.colony.manager.RequestHandler;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.rs.api.IColonyResolverHost;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.compat.FreqRetuner;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for buildings that serve requests from stock laid out on racks:
 * it scans for machines and racks, registers the racks with the colony request
 * system through a {@link RequestHandler}, and stages chain deliveries between
 * the racks and the chain send block.
 */
public abstract class AbstractStockServeBuilding extends AbstractBuilding
        implements IColonyResolverHost, IFreqCommissioning {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractStockServeBuilding.class);
    /**
     * rescanRacks matches blocks against whatever the block registry holds under this id.
     */
    private static final ResourceLocation RACK_ID =
            ResourceLocation.fromNamespaceAndPath("minecolonies", "blockminecoloniesrack");

    protected final MachineManager machineManager;
    protected final RequestHandler requestHandler;

    private final RecipeBom emptyRecipeManager = new RecipeBom();

    // Persisted seed the request resolver identity is derived from, kept stable across save/load.
    private static final String NBT_RESOLVER_IDENTITY_SEED = "colonyworks:resolver_identity_seed";
    /**
     * New buildings get a random seed. deserializeNBT overwrites it when a saved one exists, so
     * the resolver identity derived from it stays the same across save and load.
     */
    private String resolverIdentitySeed = UUID.randomUUID().toString();

    // Rack positions found by the last rack scan.
    private List<BlockPos> rackPositions = Collections.emptyList();

    /**
     * Building level at which {@link #rackPositions} was last scanned, or
     * {@code -1} if not scanned yet. A level change triggers a rescan in
     * {@link #serverTick}.
     */
    private int lastRackScanLevel = -1;

    /**
     * Last logged {@link #canResolveRequests()} result, so only changes are logged.
     * {@code null} until first computed.
     */
    private Boolean lastReadyState = null;

    // Game time of the last rack scan; Long.MIN_VALUE so the first tick always scans.
    private long lastRackScanTime = Long.MIN_VALUE;
    /**
     * 1200 ticks is 60 seconds at the standard 20 ticks per second.
     */
    private static final long RACK_RESCAN_TICKS = 1200;

    /** Chain send terminal found on the last tick, or null when there is none. */
    private com.mivetix.colonyworks.colony.transport.ChainTerminals.SendTerminal chainSendPort = null;
    /**
     * Stages items between this building's stock racks and its chain send block,
     * driven by the chain accumulations recorded for this building.
     */
    private final com.mivetix.colonyworks.colony.manager.scheduler.SendBlockStager chainStager =
            new com.mivetix.colonyworks.colony.manager.scheduler.SendBlockStager(
                    new com.mivetix.colonyworks.colony.manager.scheduler.StagingHost() {
                        @Override
                        public java.util.Optional<BlockPos> sendBlock() {
                            // Source inventory of the chain send terminal, if any.
                            return chainSendPort == null ? java.util.Optional.empty() :
                                    java.util.Optional.of(chainSendPort.sourceInventory());
                        }
                        // Returns the live field. Each rescan replaces it with a new unmodifiable
                        // list and never edits it in place, so the stager always sees the latest
                        // scan.
                        @Override public java.util.List<BlockPos> stockRacks() { return rackPositions; }
                        @Override public java.util.Collection<net.minecraft.world.item.Item> stageableItems() {
                            return rackItems();
                        }
                        @Override
                        public com.mivetix.colonyworks.colony.transport.DeliveryRouter.ChainAccumulation accumulation(
                                net.minecraft.world.item.Item item) {
                            // There is no accumulation while the building has no colony.
                            var c = getColony();
                            return c == null ? null :
                                    com.mivetix.colonyworks.colony.transport.DeliveryRouterManager.getOrCreate(c)
                                            .accumulationFor(getID(), item);
                        }
                        @Override
                        public boolean recentlyAccumulating(net.minecraft.world.item.Item item,
                                long now, long graceTicks) {
                            var c = getColony();
                            return c != null && com.mivetix.colonyworks.colony.transport.DeliveryRouterManager
                                    .getOrCreate(c)
                                    .accumulatedWithin(getID(), item, now, graceTicks);
                        }
                    });
    private static final String NBT_RS_STATE = "colonyworks:rs_state";

    protected AbstractStockServeBuilding(IColony colony, BlockPos pos) {
        super(colony, pos);
        // Bounds are passed as a supplier, so every machine scan reads the corners as they are at
        // that moment.
        this.machineManager = new MachineManager(pos, colony, this::computeScanBounds);
        // The resolver identity is derived from the persisted seed.
        this.requestHandler = new RequestHandler(colony, pos, () -> resolverIdentitySeed);
    }

    // === NBT persistence ===

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag tag = super.serializeNBT(provider);
        tag.putString(NBT_RESOLVER_IDENTITY_SEED, resolverIdentitySeed);
        // Persist shipped request accounting so it survives save/load.
        net.minecraft.nbt.ListTag shipped = accounting().saveShipped(provider,
                getColony() == null ? null : getColony().getRequestManager());
        // rs_state is written only when something has shipped. A save with nothing shipped leaves
        // the restored ledger untouched on load.
        if (!shipped.isEmpty()) {
            CompoundTag rs = new CompoundTag();
            rs.put("shipped", shipped);
            tag.put(NBT_RS_STATE, rs);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        if (tag.contains(NBT_RESOLVER_IDENTITY_SEED)) {
            resolverIdentitySeed = tag.getString(NBT_RESOLVER_IDENTITY_SEED);
        }
        if (tag.contains(NBT_RS_STATE)) {
            CompoundTag rs = tag.getCompound(NBT_RS_STATE);
            if (rs.contains("shipped")) {
                accounting().restoreShippedList(rs.getList("shipped", Tag.TAG_COMPOUND), provider);
            }
        }
    }

    // === Request accounting ledger ===

    private final com.mivetix.colonyworks.colony.rs.RequestAccounting accounting =
            new com.mivetix.colonyworks.colony.rs.RequestAccounting();

    @Override
    public com.mivetix.colonyworks.colony.rs.RequestAccounting accounting() {
        // Re-register the ledger whenever the resolver identity changes.
        java.util.UUID rid = requestHandler.getStackResolverId();
        // The ledger stays unregistered while the handler has no resolver id yet. Calling this is
        // enough to pick up a new id, including from serializeNBT.
        if (rid != null && !rid.equals(accounting.resolverId())) {
            accounting.register(rid);
        }
        return accounting;
    }

    /** Scan bounds from the building corners, or {@code null} when corners are unset. */
    protected BoundingBox computeScanBounds() {
        Tuple<BlockPos, BlockPos> corners = getCorners();
        if (corners == null || corners.getA() == null || corners.getB() == null) return null;
        return BoundingBox.fromCorners(corners.getA(), corners.getB());
    }

    /** Player-facing building name. */
    @Override
    public abstract String getBuildingDisplayName();

    /** Skips the upgrade when a research-gate message was sent to the player. */
    @Override
    public void requestUpgrade(net.minecraft.world.entity.player.Player player, BlockPos builder) {
        if (com.mivetix.colonyworks.util.ResearchEffects.sentUpgradeGateMessage(this, player)) return;
        super.requestUpgrade(player, builder);
    }

    /**
     * Periodic work while the worker is active: machine scan, rack rescan,
     * chain send terminal lookup and request system registration.
     */
    public void serverTick(net.minecraft.world.level.Level level, boolean workerActiveAtStation) {
        // Nothing runs on the client, without a level, or while the worker is away. Racks and the
        // send terminal keep their last values.
        if (level == null || level.isClientSide() || !workerActiveAtStation) return;
        machineManager.scanIfDue(level, getBuildingLevel());
        // Rescan racks when none are known, after a level change, or every RACK_RESCAN_TICKS.
        long gameTime = level.getGameTime();
        // With no racks this rescans on every active tick. Otherwise, a scan at tick 5000 is
        // repeated at 6200 at the latest, or sooner if the building level changes.
        boolean needRescan = rackPositions.isEmpty()
                || lastRackScanLevel != getBuildingLevel()
                || (gameTime - lastRackScanTime) >= RACK_RESCAN_TICKS;
        if (needRescan) {
            List<BlockPos> before = rackPositions;
            rescanRacks(level);
            lastRackScanLevel = getBuildingLevel();
            lastRackScanTime = gameTime;
            // List equality depends on order, so the same racks found in a different order also
            // count as a change.
            if (!before.equals(rackPositions)) {
                LOGGER.info("[ColonyWorks] {} at {} rack set changed on rescan: {} -> {} rack(s)",
                        getClass().getSimpleName(), getPosition().toShortString(),
                        before.size(), rackPositions.size());
            }
        }
        // No racks belonging to this building yet — bail before any resolver work.
        if (rackPositions.isEmpty()) return;
        // The send terminal is only refreshed while chain out-bins are on. Otherwise it keeps its
        // last value.
        if (MaterialsLedger.CHAIN_OUT_BIN) {
            chainSendPort = com.mivetix.colonyworks.colony.transport.ChainTerminals
                    .findSendTerminal(this).orElse(null);
        }
        // Registration with the request system happens only once racks exist, because of the early
        // return above.
        requestHandler.ensureRSRegistered(level, this);
        // Log readiness only when it changes.
        boolean readyNow = canResolveRequests();
        // The null check must come first: comparing a null Boolean with != would unbox it and
        // throw.
        if (lastReadyState == null || lastReadyState != readyNow) {
            LOGGER.debug("[ColonyWorks] {} at {} canResolveRequests: {} → {} (rackCount={})",
                    getClass().getSimpleName(), getPosition().toShortString(), lastReadyState, readyNow,
                    rackPositions.size());
            lastReadyState = readyNow;
        }
    }

    /** Re-commissions frequencies after an upgrade. */
    @Override
    public void onUpgradeComplete(com.ldtteam.structurize.blueprints.v1.Blueprint blueprint, int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        commissionFreqs("upgrade to level " + newLevel);
    }

    /** {@link IFreqCommissioning}: retune this building's frequencies. */
    @Override
    public void commissionFreqs(@NotNull String reason) {
        FreqRetuner.retuneBuilding(this);
    }

    private void rescanRacks(Level level) {
        // With no rack block available there is nothing to match, so the building is left with no
        // racks.
        Block rackBlock = BuiltInRegistries.BLOCK.get(RACK_ID);
        if (rackBlock == null) {
            rackPositions = Collections.emptyList();
            return;
        }
        List<BlockPos> found = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        machineManager.forEachBoundsBlock(p -> {
            // Positions are keyed by their packed long, so a position the bounds walk visits twice
            // is tested only once.
            if (!seen.add(p.asLong())) return;
            // A copy is stored so the kept entry cannot change if the walk reuses a mutable
            // position.
            if (level.getBlockState(p).is(rackBlock)) found.add(p.immutable());
        });
        // This is an unmodifiable snapshot in walk order. getInboundDeliveryPos relies on that
        // order for its first rack.
        rackPositions = List.copyOf(found);
    }

    /** Item types this building produces. Default none. */
    @Override
    public Set<Item> getProducibleItems() {
        return Collections.emptySet();
    }

    /** Rack positions from the last rack scan. */
    @Override
    public List<BlockPos> getRackPositions() { return rackPositions; }

    /** Flavor-POI positions: scanned machines plus racks. */
    public List<BlockPos> getFlavorPoiPositions() {
        // Machines come first, then racks, in a fresh list that callers may modify.
        List<BlockPos> pois = new ArrayList<>(machineManager.getMachinePositions());
        pois.addAll(rackPositions);
        return pois;
    }

    private long lastStagingHeartbeatTick = 0;

    /**
     * Next chain staging carry: a top-up if one is due, otherwise a flush.
     * Empty when chain out-bins are disabled.
     */
    public Optional<com.mivetix.colonyworks.colony.manager.CarryTask> nextStagingCarry(Level level) {
        if (!MaterialsLedger.CHAIN_OUT_BIN) return Optional.empty();
        // Logs a liveness line at most once every 1200 ticks, and only while a send terminal is
        // known.
        if (chainSendPort != null && level.getGameTime() - lastStagingHeartbeatTick >= 1200) {
            lastStagingHeartbeatTick = level.getGameTime();
            LOGGER.info("[ServeTrace] staging-poll alive at {} (sendPort={})",
                    getPosition().toShortString(), chainSendPort.sourceInventory().toShortString());
        }
        var topUp = chainStager.nextTopUp(level);
        // A due top-up always wins. A flush is considered only when there is no top-up.
        return topUp.isPresent() ? topUp : chainStager.nextFlush(level);
    }

    /** Records a completed staging deposit. */
    public void notifyChainDeposit(Level level, com.mivetix.colonyworks.colony.manager.CarryTask task) {
        chainStager.onCarryComplete(level, task, getColony());
    }

    /** Item types currently present in this building's racks. */
    private java.util.Collection<Item> rackItems() {
        Level level = getColony() == null ? null : getColony().getWorld();
        // This is empty on the client, without a world, or before any rack is known.
        if (level == null || level.isClientSide() || rackPositions.isEmpty()) return List.of();
        java.util.Set<Item> items = new java.util.HashSet<>();
        for (BlockPos rack : rackPositions) {
            // Racks that expose no item handler are skipped.
            var h = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
            if (h == null) continue;
            for (int slot = 0; slot < h.getSlots(); slot++) {
                ItemStack s = h.getStackInSlot(slot);
                if (!s.isEmpty()) items.add(s.getItem());
            }
        }
        return items;
    }

    /** True if any rack item has a pending chain accumulation for this building. */
    public boolean hasLiveStagingWork() {
        if (!MaterialsLedger.CHAIN_OUT_BIN) return false;
        var c = getColony();
        if (c == null) return false;
        for (Item item : rackItems()) {
            // This checks only item types currently sitting in the racks. Accumulations for items
            // not on a rack are ignored.
            DeliveryRouter.ChainAccumulation acc = DeliveryRouterManager.getOrCreate(c).accumulationFor(getID(), item);
            if (acc != null && acc.count() > 0) return true;
        }
        return false;
    }

    // ===== IColonyResolverHost =====
    @Override
    public BlockPos getResolverAnchor() {
        return getPosition();
    }

    /**
     * The first rack in scan order, so this position can change after a rescan.
     */
    @Override
    public BlockPos getInboundDeliveryPos() {
        // First rack when any is known, otherwise the building position.
        return rackPositions.isEmpty() ? getPosition() : rackPositions.get(0);
    }

    public int getPickUpPriority() { return 0; }

    // Counts items matching the stack across all racks.
    @Override
    public long getStockLevel(@NotNull ItemStack stack) {
        // Returns 0 on the client or when the colony has no world.
        Level level = getColony() != null ? getColony().getWorld() : null;
        if (level == null || level.isClientSide()) return 0;
        long total = 0;
        for (BlockPos rackPos : rackPositions) {
            BlockEntity be = level.getBlockEntity(rackPos);
            // A rack position with no block entity is skipped before the capability lookup.
            if (be == null) continue;
            IItemHandler handler = level.getCapability(
                    net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, rackPos, null);
            if (handler == null) continue;
            for (int s = 0; s < handler.getSlots(); s++) {
                ItemStack inSlot = handler.getStackInSlot(s);
                if (inSlot.isEmpty()) continue;
                // Only stacks with the same item and the same components count. For example, slots
                // of 64 and 12 matching items give 76.
                if (ItemStack.isSameItemSameComponents(inSlot, stack)) total += inSlot.getCount();
            }
        }
        return total;
    }

    @Override
    public boolean canResolveRequests() {
        // Readiness depends only on having at least one rack.
        return !rackPositions.isEmpty();
    }

    /** Rack picks are authoritative for all stock buildings. */
    @Override
    public boolean rackPickIsAuthoritative() { return true; }

    @Override
    public RecipeBom getRecipeManager() {
        // Stock buildings expose an empty recipe BOM.
        return emptyRecipeManager;
    }

    // === Building destruction cleanup ===
    @Override
    public void onDestroyed() {
        // Release claims and unregister from the request system.
        accounting().releaseAllClaims();
        // Claims are released first, even when the world is unknown and the request system cannot
        // be unregistered.
        Level world = getColony() != null ? getColony().getWorld() : null;
        if (world != null) {
            requestHandler.unregisterRS(world);
        }
        // The base class cleanup runs last, after this building's own cleanup.
        super.onDestroyed();
    }
}
