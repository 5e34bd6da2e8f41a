/*
 * Keeps the Reagent Works building ticking through its worker. The constructor registers one IDLE
 * target that runs tickBuilding every 20 ticks. tickBuilding looks up the citizen's work building
 * and runs its server tick. Nothing is crafted or carried here, so the worker only serves as the
 * building's clock.
 */
package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingReagentWorks;
import com.mivetix.colonyworks.colony.jobs.JobReagentOperator;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * Reagent Works operator AI. It crafts nothing; its idle target only drives the building's server tick.
 */
public class AIReagentOperator extends AbstractEntityAIInteract<JobReagentOperator, BuildingReagentWorks> {

    /**
     * Interval in ticks between calls to the idle target, and so between the building's server
     * ticks from this worker.
     */
    private static final int TICK_RATE = 20;

    public AIReagentOperator(final JobReagentOperator job) {
        super(job);
        // The intersection cast turns the method reference into a serializable IStateSupplier,
        // which AITarget accepts.
        super.registerTargets(new TickingTransition[]{
                new AITarget(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        });
    }

    /** Feed the building's server tick. */
    private IState tickBuilding() {
        // The cast assumes the work building is a BuildingReagentWorks; any other building type
        // would throw ClassCastException.
        final BuildingReagentWorks hut = getOwnBuilding();
        // With no work building or no world, the tick is skipped silently.
        if (hut != null && world != null) {
            hut.serverTick(world, true);
        }
        // Returns null rather than a state, so the target names no next state.
        return null;
    }

    private BuildingReagentWorks getOwnBuilding() {
        return (BuildingReagentWorks) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    @Override
    public Class<BuildingReagentWorks> getExpectedBuildingClass() {
        return BuildingReagentWorks.class;
    }
}
