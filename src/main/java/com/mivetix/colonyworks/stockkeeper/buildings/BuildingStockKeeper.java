package com.mivetix.colonyworks.stockkeeper.buildings;

import com.mivetix.colonyworks.colony.buildings.IFreqCommissioning;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreqRetuner;
import com.mivetix.colonyworks.stockkeeper.manager.ContractPullDriver;
import com.mivetix.colonyworks.stockkeeper.manager.ContractStagingEngine;
import com.mivetix.colonyworks.stockkeeper.manager.IncomingOrder;
import com.mivetix.colonyworks.stockkeeper.manager.NetworkIntegration;
import com.mivetix.colonyworks.stockkeeper.manager.StandingOrderLedger;
import com.mivetix.colonyworks.stockkeeper.manager.TradeMilestones;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.itemHatch.ItemHatchBlock;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;
import com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code stock_keeper_hut} — the colony's trade desk. It owns the contract engines: on the producer
 * side it asks the colony for contract stock and ships earmarked stock to its Freight Depot's stage;
 * on the requester side it pulls contract stock over the Create network and settles the standing
 * orders when the packages are unpacked at its racks.
 */
public class BuildingStockKeeper extends AbstractBuilding implements IFreqCommissioning {

    private static final Logger LOGGER = LoggerFactory.getLogger(BuildingStockKeeper.class);

    /** MineColonies' rack block; racks inside the hut hold the Stock Keeper's stock. */
    private static final ResourceLocation RACK_ID =
            ResourceLocation.fromNamespaceAndPath("minecolonies", "blockminecoloniesrack");

    /** 1200 ticks is 60 seconds, as for the other huts that scan their racks. */
    private static final long RACK_RESCAN_TICKS = 1200;

    /**
     * Age after which an unanswered standing order or an unarrived hop counts as lost, so its
     * deficit opens again. 24000 ticks is one Minecraft day.
     */
    private static final int ORDER_TTL_TICKS = 24000;

    private static final String TAG_STANDING_ORDERS = "colonyworks:standing_orders";

    private final ContractStagingEngine stagingEngine = new ContractStagingEngine();
    private final ContractPullDriver pullDriver;
    /** Inbound orders not yet arrived; saved with the building. */
    private final StandingOrderLedger standingOrders = new StandingOrderLedger();

    /** Rack positions found by the last scan. */
    private List<BlockPos> rackPositions = List.of();
    /** The item hatch found by the last scan: where exports are dropped onto the network. */
    @Nullable
    private BlockPos hatchPos;
    /** Building level at the last scan; -1 forces the first scan. */
    private int rackScanLevel = -1;
    private long lastRackScanTick;

    public BuildingStockKeeper(@NotNull final IColony colony, final BlockPos pos) {
        super(colony, pos);
        this.pullDriver = new ContractPullDriver(colony);
        this.pullDriver.setOrderPlacedListener(this::onContractOrderPlaced);
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "stock_keeper_hut";
    }

    /** Level 3 is where the Empire trade tab opens, so the hut must reach it. */
    @Override
    public int getMaxBuildingLevel() {
        return 3;
    }

    // === Create naming ===

    /** The delivery address of this hut's Frogport; its inbound address adds "-in". */
    public String getDeliveryAddress() {
        return FreqRetuner.deriveDeliveryAddress(getColony().getID(), getPosition());
    }

    /** This hut's own Create network: its stock counts as the colony's local stock. */
    private UUID mainNetworkId() {
        return FreqRetuner.deriveNetworkId(getColony().getDimension().location().toString(),
                getColony().getID(), getPosition(), FreqRetuner.SLOT_SK_MAIN);
    }

    /** After the superclass finishes the upgrade, the hut's frequencies are commissioned. */
    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        commissionFreqs("upgrade to level " + newLevel);
    }

    /** Retunes the baked network ids and addresses inside the hut to its derived ones. */
    @Override
    public void commissionFreqs(@NotNull final String reason) {
        final Level level = getColony().getWorld();
        final FreqRetuner.RetuneResult result = FreqRetuner.retuneBuilding(level, getCorners(),
                getColony().getDimension().location().toString(), getColony().getID(), getPosition(),
                getDeliveryAddress());
        if (result.anyChange()) {
            LOGGER.info("[ColonyWorks] Stock Keeper at {} commissioned ({}): {} link(s), {} panel(s), {} port(s)",
                    getPosition().toShortString(), reason, result.linksRetuned, result.panelsRetuned,
                    result.frogportsReaddressed);
        }
    }

    // === Contract work ===

    /** Whether a requester contract's source measured short; keeps the source_dry interaction. */
    public boolean hasDryContractSource() {
        return pullDriver.hasDrySource();
    }

    /**
     * One pass of contract work, run by the worker: drop lost orders and hops, ask the colony for
     * producer stock, and pull requester stock.
     */
    public void tickContracts(final Level level) {
        final EmpireTradeModule module = getFirstModuleOccurance(EmpireTradeModule.class);
        final long now = level.getGameTime();
        // Expiry runs first, so a lost hop or order reopens its deficit in this same pass.
        if (module.hopLedger().expireOverdue(now, ORDER_TTL_TICKS)) {
            module.markDirty();
        }
        if (!standingOrders.releaseExpired(now, ORDER_TTL_TICKS).isEmpty()) {
            markDirty();
        }
        stagingEngine.processStaging(level, this, module);
        pullDriver.processContractPulls(level, this, module, new NetworkIntegration(mainNetworkId()),
                standingOrders);
    }

    /** A contract pull was placed: it stands on the ledger until it arrives, so it is not ordered twice. */
    private void onContractOrderPlaced(final IncomingOrder order) {
        if (!(order instanceof ContractPullDriver.ContractPullOrder pull)) {
            return;
        }
        standingOrders.record(new StandingOrderLedger.Entry(pull.getItem(), pull.getQuantity(),
                pull.getPlacedTick(), StandingOrderLedger.Kind.CONTRACT, pull.stageNetworkId, pull.contractId));
        markDirty();
    }

    /**
     * A staging request was delivered to this hut: its items are now earmarked for export, so the
     * worker carries them to the stage.
     */
    @Override
    public void onRequestedRequestComplete(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request) {
        super.onRequestedRequestComplete(manager, request);
        // Staging requests are the only Stack requests made not resolvable by the hut itself
        // (ContractStagingEngine), which sets them apart from a worker's own requests.
        if (!(request.getRequest() instanceof Stack stack) || stack.canBeResolvedByBuilding()) {
            return;
        }
        // A Stack request may complete short of its count (min count 1), so what was delivered is earmarked.
        getFirstModuleOccurance(EmpireTradeModule.class).addEarmark(stack.getStack(),
                request.getDeliveries().stream().mapToInt(ItemStack::getCount).sum());
    }

    /** Packages unpacked at this hut: the arrivals drain the standing orders, and each order closed is reported. */
    public void onUnpackedAtRack(final BlockPos packagerPos, final List<ItemStack> contents) {
        boolean changed = false;
        for (final ItemStack stack : contents) {
            final ItemMatch.ItemStackKey key = new ItemMatch.ItemStackKey(stack);
            final int before = standingOrders.outstanding(key);
            for (final StandingOrderLedger.Entry closed : standingOrders.drainArrival(key, stack.getCount())) {
                TradeMilestones.onOrderArrived(getColony(), closed);
            }
            changed |= standingOrders.outstanding(key) != before;
        }
        if (changed) {
            markDirty();
        }
    }

    // === Export carry (ExportCarryContext) ===

    /** Where the worker drops exports: the item hatch inside the hut, or null when it has none. */
    @Nullable
    public BlockPos stageDropTarget(final Level level) {
        // Refreshes the scan, which also finds the hatch.
        getRackPositions();
        return hatchPos;
    }

    /**
     * Sends {@code count} of {@code item} from this hut's network to {@code address} as one package
     * request; returns whether the network held it all and sent it.
     */
    public boolean dispatchHop(final Level level, final ItemStack item, final int count, final String address) {
        final PackageOrderWithCrafts order = PackageOrderWithCrafts.simple(List.of(new BigItemStack(item, count)));
        return LogisticsManager.broadcastPackageRequest(mainNetworkId(),
                LogisticallyLinkedBehaviour.RequestType.RESTOCK, order, null, address);
    }

    /** Rack positions inside the hut, rescanned when the level changes or the last scan is a minute old. */
    public List<BlockPos> getRackPositions() {
        final Level level = getColony().getWorld();
        if (rackScanLevel != getBuildingLevel() || level.getGameTime() - lastRackScanTick >= RACK_RESCAN_TICKS) {
            rescan(level);
        }
        return rackPositions;
    }

    /** The Stock Keeper walks at the normal carry speed. */
    public double getWalkSpeed() {
        return 1.0;
    }

    private void rescan(final Level level) {
        rackScanLevel = getBuildingLevel();
        lastRackScanTick = level.getGameTime();
        final Block rackBlock = BuiltInRegistries.BLOCK.get(RACK_ID);
        final BoundingBox box = BoundingBox.fromCorners(getCorners().getA(), getCorners().getB());
        final List<BlockPos> racks = new ArrayList<>();
        BlockPos hatch = null;
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    final BlockPos p = new BlockPos(x, y, z);
                    final Block block = level.getBlockState(p).getBlock();
                    if (block == rackBlock) {
                        racks.add(p);
                    } else if (hatch == null && block instanceof ItemHatchBlock) {
                        // The first hatch in scan order is the drop target.
                        hatch = p;
                    }
                }
            }
        }
        rackPositions = List.copyOf(racks);
        hatchPos = hatch;
    }

    // === Stock advertisement ===

    /**
     * The items the colony's Stock Keepers hold on their racks at least {@code minCount} of, summed
     * over every Stock Keeper.
     */
    public static Set<Item> advertisedLocalStock(final IColony colony, final long minCount) {
        final Set<Item> out = new HashSet<>();
        final Level level = colony.getWorld();
        final Map<Item, Long> totals = new HashMap<>();
        for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingStockKeeper sk)) {
                continue;
            }
            for (final BlockPos rack : sk.getRackPositions()) {
                final IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
                if (h == null) {
                    continue;
                }
                for (int slot = 0; slot < h.getSlots(); slot++) {
                    final ItemStack s = h.getStackInSlot(slot);
                    if (!s.isEmpty()) {
                        totals.merge(s.getItem(), (long) s.getCount(), Long::sum);
                    }
                }
            }
        }
        totals.forEach((item, count) -> {
            if (count >= minCount) {
                out.add(item);
            }
        });
        return out;
    }

    // === NBT ===

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, @NotNull final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        standingOrders.readNbt(provider, compound.getList(TAG_STANDING_ORDERS, Tag.TAG_COMPOUND));
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        // The hop ledger and earmarks are saved by the EmpireTradeModule; the pull driver's dry
        // marks and backoff are re-measured after a load.
        compound.put(TAG_STANDING_ORDERS, standingOrders.toNbt(provider));
        return compound;
    }
}
