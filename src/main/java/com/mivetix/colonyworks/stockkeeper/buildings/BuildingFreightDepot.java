package com.mivetix.colonyworks.stockkeeper.buildings;

import com.mivetix.colonyworks.colony.buildings.IFreqCommissioning;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreightDepotRetuner;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * {@code freight_depot_hut} — a single non-upgrading level-1 hut whose catcher address and
 * stage network are derived from its colony and position.
 */
public class BuildingFreightDepot extends AbstractBuilding implements IFreqCommissioning {

    /**
     * The depot is always constructed with its colony and position; both later derive the catcher
     * address and stage network id.
     */
    public BuildingFreightDepot(@NotNull final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "freight_depot_hut";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 1;
    }

    // === Create-freq naming (via the stateless retuner) ===

    /** The catcher address this depot files into (deterministic). */
    public String getCatcherAddress() {
        // This is a pure function of colony id and position, so it stays the same across reloads
        // and retunes for a depot that has not moved.
        return FreightDepotRetuner.deriveCatcherAddress(getColony().getID(), getPosition());
    }

    /** The stage network id, derived from the colony's dimension, id and this depot's position. */
    public UUID getStageNetworkId() {
        // The stage slot salt keeps this id apart from other networks derived from the same colony
        // and position.
        return FreightDepotRetuner.deriveNetworkId(getColony().getDimension().location().toString(),
                getColony().getID(), getPosition(), FreightDepotRetuner.SLOT_STAGE);
    }

    /** Every {@code freight_depot_hut} building of a colony; empty for a null colony. */
    public static List<BuildingFreightDepot> allIn(final IColony colony) {
        final List<BuildingFreightDepot> out = new ArrayList<>();
        if (colony == null) {
            return out;
        }
        for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            if (building instanceof BuildingFreightDepot depot) {
                out.add(depot);
            }
        }
        return out;
    }

    /** Free room (empty slots) across the inventories of packagers next to this depot's stage
     * network links. Each inventory is counted once; client side or without a level this is 0. */
    public int stageEmptySlots() {
        final Level level = getColony().getWorld();
        // Client side or with no level this returns 0 without looking up any links.
        if (level == null || level.isClientSide()) {
            return 0;
        }
        // A packager can sit next to several links, so handlers already counted are skipped to
        // avoid counting its slots twice.
        final List<IItemHandler> seen = new ArrayList<>();
        int empty = 0;
        for (final LogisticallyLinkedBehaviour link
                : LogisticallyLinkedBehaviour.getAllPresent(getStageNetworkId(), false)) {
            if (link.blockEntity == null) {
                continue;
            }
            final BlockPos linkPos = link.blockEntity.getBlockPos();
            // Covers the link's own block plus its six face neighbours.
            for (final BlockPos pos : new BlockPos[]{linkPos, linkPos.above(), linkPos.below(),
                    linkPos.north(), linkPos.south(), linkPos.east(), linkPos.west()}) {
                if (level.getBlockEntity(pos) instanceof final PackagerBlockEntity packager
                        && packager.targetInventory.hasInventory()
                        && packager.targetInventory.getInventory() instanceof final IItemHandler handler
                        && !seen.contains(handler)) {
                    seen.add(handler);
                    for (int slot = 0; slot < handler.getSlots(); slot++) {
                        if (handler.getStackInSlot(slot).isEmpty()) {
                            empty++;
                        }
                    }
                }
            }
        }
        return empty;
    }

    /** After the superclass finishes the upgrade, the depot's frequencies are commissioned. */
    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        commissionFreqs("upgrade to level " + newLevel);
    }

    /** On destruction, contracts naming this depot are handed to
     * {@link TradeContracts#onDepotRemoved}. */
    @Override
    public void onDestroyed() {
        // Colony and position are read before the superclass teardown so the contract hand-off
        // uses the values the depot had while standing.
        final IColony colony = getColony();
        final BlockPos pos = getPosition();
        super.onDestroyed();
        if (colony != null) {
            TradeContracts.onDepotRemoved(colony, pos);
        }
    }

    /** Retunes this building's frequencies; the reason is not used. */
    @Override
    public void commissionFreqs(@NotNull final String reason) {
        FreightDepotRetuner.retuneBuilding(this);
    }

    // === Inbound side — STAGE credit ===

    /** A shipment unpacked at this depot's stage: drain the colony's hop ledger entries for the
     * stage network by the unpacked amounts, marking the module dirty if anything was drained. */
    public void onUnpackedAtStage(final List<ItemStack> contents) {
        final UUID stageFreq = getStageNetworkId();
        // Without a stage network id there is nothing to drain.
        if (stageFreq == null) {
            return;
        }
        final EmpireTradeModule module = TradeContracts.findTradeModule(getColony());
        if (module == null) {
            return;
        }
        boolean changed = false;
        for (final ItemStack stack : contents) {
            // Empty stacks are skipped.
            if (stack.isEmpty()) {
                continue;
            }
            // The non-short-circuit |= runs every drain; with || the drains would stop after the
            // first one that succeeds.
            changed |= module.hopLedger().drainExact(
                    stageFreq, new ItemMatch.ItemStackKey(stack), stack.getCount()) > 0;
        }
        // The module is marked dirty only when some entry was actually drained.
        if (changed) {
            module.markDirty();
        }
    }
}
