package com.mivetix.colonyworks.stockkeeper.ai;

import com.mivetix.colonyworks.colony.ai.CarryDriver;
import com.mivetix.colonyworks.colony.ai.CitizenBreakPolicy;
import com.mivetix.colonyworks.colony.ai.FlavorRoamDriver;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.jobs.JobStockKeeper;
import com.mivetix.colonyworks.stockkeeper.manager.ExportCarryContext;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * State machine for the Stock Keeper. One {@link IState} arm (IDLE) that:
 *
 * <ol>
 *   <li>Runs {@link BuildingStockKeeper#tickContracts} for the hut's trade contracts.</li>
 *   <li>Lets {@link CarryDriver} carry earmarked exports using an {@link ExportCarryContext}.</li>
 *   <li>Otherwise lets {@link FlavorRoamDriver} move the Stock Keeper among the racks.</li>
 * </ol>
 */
public class AIStockKeeper extends AbstractEntityAIInteract<JobStockKeeper, BuildingStockKeeper> {

    /** Ticks between state machine evaluations. 20 = 1 second. */
    private static final int TICK_RATE = 20;

    private final CarryDriver carryDriver = new CarryDriver();
    /** One driver per worker, so roam state carries over between evaluations. */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();
    /**
     * Kept across evaluations, unlike the other workers' contexts: it counts what was picked for
     * the task in flight and how often an earmark missed the racks.
     */
    private ExportCarryContext exportContext;

    public AIStockKeeper(final JobStockKeeper job) {
        super(job);
        // Only IDLE is registered and tickBuilding always returns null, so the worker stays IDLE
        // and runs every TICK_RATE ticks. The intersection cast makes the method reference
        // serializable.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        );
    }

    private IState tickBuilding() {
        final BuildingStockKeeper hut = getOwnBuilding();
        // Without a hut or world the whole tick is skipped: no contract work, carry or roam.
        if (hut == null || world == null) {
            return null;
        }

        hut.tickContracts(world);

        // Made on the first tick, once the hut is known; a reassigned worker gets a new job and AI.
        if (exportContext == null) {
            exportContext = new ExportCarryContext(hut);
        }
        if (carryDriver.tickCarry(world, worker, exportContext)) {
            return null;
        }

        // Reached only when the carry driver did nothing this tick.
        roam.tick(worker, hut.getRackPositions(), hut.getPosition());
        return null;
    }

    private BuildingStockKeeper getOwnBuilding() {
        return (BuildingStockKeeper) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    /**
     * Set while {@link #inventoryNeedsDump()} is being evaluated, so
     * {@link #canBeInterrupted()} defers to the base answer during that pass.
     */
    private boolean evaluatingDump = false;

    /** Never asks for a dump while a carry is in flight; otherwise defers to the base answer. */
    @Override
    protected boolean inventoryNeedsDump() {
        evaluatingDump = true;
        try {
            return !carryDriver.isBusy() && super.inventoryNeedsDump();
        } finally {
            evaluatingDump = false;
        }
    }

    /** Busy while a carry is in flight; the break policy decides whether that blocks the interruption. */
    @Override
    public boolean canBeInterrupted() {
        // Dump-evaluation pass: defer to the base so real unload/shutdown isn't blocked.
        if (evaluatingDump) return super.canBeInterrupted();
        if (!CitizenBreakPolicy.mayInterruptWhileBusy(worker.getCitizenData(), carryDriver.isBusy())) {
            return false;
        }
        return super.canBeInterrupted();
    }

    @Override
    public Class<BuildingStockKeeper> getExpectedBuildingClass() {
        return BuildingStockKeeper.class;
    }
}
