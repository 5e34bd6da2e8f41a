/*
 * Runs the locomotive-works citizen through one IDLE target. Each pass advances the hut's own
 * server tick and then moves the worker among the hut's flavor points; there is no carry step and
 * no dump or interruption override.
 */
package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingLocomotiveWorks;
import com.mivetix.colonyworks.colony.jobs.JobLocomotiveOperator;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * State machine for the Locomotive Works Operator. Same shape as
 * {@link AIFoundryOperator} — one IDLE state that drives the hut's
 * serverTick + flavor-roam between POIs.
 */
public class AILocomotiveOperator extends AbstractEntityAIInteract<JobLocomotiveOperator, BuildingLocomotiveWorks>
{
    /**
     * Twenty game ticks, about one second, between runs of tickBuilding.
     */
    private static final int TICK_RATE = 20;
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AILocomotiveOperator(final JobLocomotiveOperator job)
    {
        super(job);
        // The intersection cast makes the method reference both an IStateSupplier and
        // Serializable.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        );
    }

    private IState tickBuilding()
    {
        final BuildingLocomotiveWorks hut = getOwnBuilding();
        // Returning null keeps the machine on IDLE, so a missing hut or world just skips this
        // pass.
        if (hut == null || world == null)
        {
            return null;
        }
        hut.serverTick(world, true);
        roam.tick(worker, hut.getFlavorPoiPositions(), hut.getPosition());
        return null;
    }

    @SuppressWarnings("unchecked")
    private BuildingLocomotiveWorks getOwnBuilding()
    {
        // A work building of another type makes this cast throw ClassCastException, which is not
        // caught here.
        return (BuildingLocomotiveWorks) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    @Override
    public Class<BuildingLocomotiveWorks> getExpectedBuildingClass()
    {
        return BuildingLocomotiveWorks.class;
    }
}
