/*
 * Adapts a stock-serve building to the carry callbacks. Tasks come from the building's staging
 * queue, its racks serve as spill racks, and the walk speed multiplier is fixed at 1.0. Completing
 * a task clears any stuck alert before the deposit is reported to the building, and a stuck
 * carrier raises an alert at the target. Rack picks and aborts are ignored.
 */
package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.AbstractStockServeBuilding;
import com.mivetix.colonyworks.colony.interaction.CarryStuckAlert;
import com.mivetix.colonyworks.colony.manager.CarryTask;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

final class StockServeCarryContext implements CarryContext {
    private final AbstractStockServeBuilding hut;

    StockServeCarryContext(AbstractStockServeBuilding hut) {
        this.hut = hut;
    }

    @Override
    public Optional<CarryTask> nextCarryTask(Level level) {
        return hut.nextStagingCarry(level);
    }

    @Override
    public void onRackPick(Level level, BlockPos from, Item item, int count) {}

    @Override
    public void onTaskComplete(Level level, CarryTask task) {
        CarryStuckAlert.cleared(hut);
        hut.notifyChainDeposit(level, task);
    }

    @Override
    public void onCarryStuck(CarryTask task, BlockPos target) {
        CarryStuckAlert.report(hut, target);
    }

    @Override
    public void onTaskAborted(CarryTask task, boolean retryable) {}

    @Override
    public Iterable<BlockPos> spillRacks() {
        return hut.getRackPositions();
    }

    @Override
    public double walkSpeedMultiplier() {
        return 1.0;
    }
}
