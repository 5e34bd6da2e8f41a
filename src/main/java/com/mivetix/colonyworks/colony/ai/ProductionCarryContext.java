package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.interaction.CarryStuckAlert;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.colony.manager.SkillManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * {@link CarryContext} for an {@link AbstractSpecializedProductionBuilding}: tasks come from the
 * building's run drains and production manager, spills go to its courier racks, and the walk speed
 * comes from its skill manager.
 */
final class ProductionCarryContext implements CarryContext {

    private final AbstractSpecializedProductionBuilding building;

    ProductionCarryContext(final AbstractSpecializedProductionBuilding building) {
        this.building = building;
    }

    @Override
    public Optional<CarryTask> nextCarryTask(final Level level) {
        // Run drain tasks take precedence over the production manager's schedule.
        final Optional<CarryTask> runDrain = building.nextRunDrainTask(level);
        if (runDrain.isPresent()) {
            return runDrain;
        }
        return building.getProductionManager().scheduleNextTask(level);
    }

    @Override
    public void onRackPick(final Level level, final BlockPos from, final Item item, final int count) {
        building.getProductionManager().noteRackPick(level, from, item, count);
    }

    @Override
    public void onTaskPick(final Level level, final CarryTask task, final int picked) {
        building.getProductionManager().notePicked(task, picked);
    }

    @Override
    public void onTaskComplete(final Level level, final CarryTask task) {
        // The alert is cleared before the manager bookkeeping, and the chain deposit is notified
        // only after the completion is recorded.
        CarryStuckAlert.cleared(building);     // a completed task clears the stuck alert
        building.getProductionManager().noteTaskComplete(level, task);
        building.getProductionManager().notifyChainDeposit(level, task, building.getColony());
    }

    @Override
    public void onCarryStuck(final CarryTask task, final BlockPos target) {
        CarryStuckAlert.report(building, target);
    }

    @Override
    public void onTaskAborted(final CarryTask task, final boolean retryable) {
        // An aborted feed-run task clears the run for its target input.
        if (task.kind() == CarryTask.Kind.FEED_RUN) {
            building.clearRunByInput(task.to());
        }
        building.getProductionManager().noteTaskAborted(task, retryable);
    }

    @Override
    public Iterable<BlockPos> spillRacks() {
        return building.getIOGraph().getCourierRacks();
    }

    @Override
    public double walkSpeedMultiplier() {
        final SkillManager sm = building.getSkillManager();
        // Without a skill manager the walk speed stays unchanged at 1.0.
        return sm != null ? sm.getCarryWalkSpeedMultiplier() : 1.0;
    }

    /** Starts feeding the run at the task's target. */
    @Override
    public boolean beginRunFeed(final Level level, final CarryTask task) {
        // Overrides the false default, so this building actually starts run feeds.
        return building.beginRunFeedAt(level, task.to());
    }

    @Override
    public boolean beginStageFeed(final Level level, final CarryTask task) {
        return building.configureStageFeed(level, task.to());
    }

    /** Marks the run at the task's target as running. */
    @Override
    public void onRunFed(final Level level, final CarryTask task) {
        building.markRunRunning(level, task.to());
    }
}
