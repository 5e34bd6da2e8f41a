package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingBrassFoundry;
import com.mivetix.colonyworks.colony.jobs.JobFoundryOperator;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * State machine for the Foundry Operator. Exactly one state: IDLE, with:
 *
 * <ol>
 *   <li>Run the building's serverTick.</li>
 *   <li>Roam the building's flavor POIs via {@link FlavorRoamDriver} (shared).</li>
 * </ol>
 *
 * <p>No carry path, no recipe execution, no item hauling.
 */
public class AIFoundryOperator extends AbstractEntityAIInteract<JobFoundryOperator, BuildingBrassFoundry>
{
    /** Ticks between state-machine evaluations. 20 = 1 second. */
    private static final int TICK_RATE = 20;

    /** Shared flavor-roam driver. */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AIFoundryOperator(final JobFoundryOperator job)
    {
        super(job);
        // Only IDLE is registered, and tickBuilding always returns null, so the operator stays
        // IDLE and runs every 20 ticks.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        );
    }

    /** One-state machine: advance the building, roam flavor POIs, stay IDLE. */
    private IState tickBuilding()
    {
        final BuildingBrassFoundry hut = getOwnBuilding();
        // A missing hut or world skips both the building tick and the roam.
        if (hut == null || world == null)
        {
            return null;
        }

        hut.serverTick(world, true);
        // With no carry path to yield to, roaming happens on every evaluation.
        roam.tick(worker, hut.getFlavorPoiPositions(), hut.getPosition());

        return null;
    }

    @SuppressWarnings("unchecked")
    private BuildingBrassFoundry getOwnBuilding()
    {
        return (BuildingBrassFoundry) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    @Override
    public Class<BuildingBrassFoundry> getExpectedBuildingClass()
    {
        return BuildingBrassFoundry.class;
    }
}
