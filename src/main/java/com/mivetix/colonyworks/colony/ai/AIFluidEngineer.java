package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.colony.jobs.JobFluidEngineer;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * Fluid Engineer AI.
 *
 * <p>Runs the {@link BuildingLavaSource} serverTick and does no physical
 * interaction with the world (no roaming, no block placement or breaking).
 */
public class AIFluidEngineer extends AbstractEntityAIInteract<JobFluidEngineer, BuildingLavaSource>
{
    /** Ticks between state-machine evaluations. 20 = 1 second. */
    private static final int TICK_RATE = 20;

    public AIFluidEngineer(final JobFluidEngineer job)
    {
        super(job);
        // Only IDLE is registered, and fluidEngineerLoop always returns null, so the machine never
        // leaves IDLE and runs every 20 ticks.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::fluidEngineerLoop, TICK_RATE)
        );
    }

    @Override
    public Class<BuildingLavaSource> getExpectedBuildingClass()
    {
        return BuildingLavaSource.class;
    }

    /**
     * One-state machine: run the building's serverTick; return null so we
     * stay on IDLE every tick.
     */
    private IAIState fluidEngineerLoop()
    {
        final BuildingLavaSource hut = getOwnBuilding();
        // With no hut, or a null world below, the building is not ticked, but the state still
        // stays IDLE.
        if (hut == null)
        {
            return null;
        }
        if (world != null)
        {
            // This is the only work the engineer does.
            hut.serverTick(world, true);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private BuildingLavaSource getOwnBuilding()
    {
        return (BuildingLavaSource) worker.getCitizenColonyHandler().getWorkBuilding();
    }
}
