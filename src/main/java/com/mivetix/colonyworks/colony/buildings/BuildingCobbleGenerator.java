/*
 * A stock-serving building that sends over the chain but does not receive. It reports a resolver
 * priority of 105 and allows four levels. Its tick runs the base serverTick first, then passes
 * itself to Milestones.observePitProduction. The milestone call runs on every tick, even when the
 * base tick returned early for a client level, a null level or an inactive worker.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.minecolonies.api.colony.IColony;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Cobble Generator: a stock-serving building that sends over the chain.
 */
public class BuildingCobbleGenerator extends AbstractStockServeBuilding implements IItemSupplierBuilding, ChainKitRole {

    // Chain Container Kit role: sends only.
    @Override public boolean expectsChainSend() { return true; }
    @Override public boolean expectsChainReceive() { return false; }

    @Override
    public int getResolverPriority() {
        return 105;
    }

    public BuildingCobbleGenerator(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    /** Runs the base tick, then reports pit production for milestones. */
    @Override
    public void serverTick(Level level, boolean workerActiveAtStation) {
        // Base work first, so racks, the chain send terminal and request registration are
        // refreshed before the milestone call.
        super.serverTick(level, workerActiveAtStation);
        Milestones.observePitProduction(this);
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "cobble_generator_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Cobble Generator";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 4;
    }
}
