package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.colony.jobs.JobStoker;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Power Plant stoker AI. Its idle target ticks the building, runs carry tasks and otherwise roams
 * around the plant's generators.
 */
public class AIStoker extends AbstractEntityAIInteract<JobStoker, BuildingPowerPlant> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AIStoker.class);
    /**
     * Read once when the class loads, from a JVM system property. Output is at debug level, so it
     * also needs that log level enabled.
     */
    private static final boolean TRACE = Boolean.getBoolean("colonyworks.stoker.trace");
    private static final int TICK_RATE = 20;

    private final CarryDriver carryDriver = new CarryDriver();
    /** Roams the stoker around the plant's generators. */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AIStoker(final JobStoker job) {
        super(job);
        super.registerTargets(new TickingTransition[]{
                new AITarget(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        });
    }

    /**
     * The stoker tick: the building ticks first, then a carry task if there is one, otherwise the
     * stoker roams around the generators.
     */
    private IState tickBuilding() {
        final BuildingPowerPlant hut = getOwnBuilding();
        if (hut != null && world != null) {
            if (TRACE) {
                LOGGER.debug("[StokerTrace] {} idle tick (carrying={})", worker.getName().getString(), carryDriver.isBusy());
            }
            // The building ticks before the carry step, so tasks are picked from the state it just
            // updated.
            hut.serverTick(world, true);
            // True means this tick went to a carry task, so the stoker does not roam.
            if (carryDriver.tickCarry(world, worker, new StokerCarryContext(hut))) {
                return null;
            }
            roam.tick(worker, hut.getGeneratorPositions(), hut.getPosition());
        }
        return null;
    }

    private BuildingPowerPlant getOwnBuilding() {
        return (BuildingPowerPlant) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    /** No inventory dump while a carry is in progress. */
    @Override
    protected boolean inventoryNeedsDump() {
        // Short-circuits, so the inherited dump check never runs while a carry is in progress.
        return !carryDriver.isBusy() && super.inventoryNeedsDump();
    }

    @Override
    public Class<BuildingPowerPlant> getExpectedBuildingClass() {
        return BuildingPowerPlant.class;
    }
}
