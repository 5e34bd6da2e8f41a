/*
 * Drives the stone compactor as a carry worker. One IDLE target, registered in the constructor,
 * fires every 20 ticks. It advances the work building's server tick and then the carry tick
 * inherited from AICarryWorker. Because the building ticks first, carry work in the same pass sees
 * the freshly ticked building.
 */
package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.AbstractBuildingStoneSource;
import com.mivetix.colonyworks.colony.jobs.JobStoneCompactor;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;

import java.io.Serializable;

/**
 * Stone Compactor AI: a carry worker whose idle target ticks the building and then runs the
 * shared carry tick.
 */
public class AIStoneCompactor extends AICarryWorker<JobStoneCompactor, AbstractBuildingStoneSource> {

    private static final int TICK_RATE = 20;

    public AIStoneCompactor(final JobStoneCompactor job) {
        super(job);
        super.registerTargets(new TickingTransition[]{
                new AITarget(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::stoneCompactorLoop, TICK_RATE)
        });
    }

    @Override
    public Class<AbstractBuildingStoneSource> getExpectedBuildingClass() {
        return AbstractBuildingStoneSource.class;
    }

    private IAIState stoneCompactorLoop() {
        final AbstractBuildingStoneSource hut = getOwnBuilding();
        // With no work building, neither the building tick nor the carry tick runs.
        if (hut == null) {
            return null;
        }
        // Without a world, only the building tick is skipped; tickCarry still runs.
        if (world != null) {
            hut.serverTick(world, true);
        }
        tickCarry();
        return null;
    }

    /**
     * The cast accepts any subclass of the abstract stone-source building.
     */
    private AbstractBuildingStoneSource getOwnBuilding() {
        return (AbstractBuildingStoneSource) worker.getCitizenColonyHandler().getWorkBuilding();
    }
}
