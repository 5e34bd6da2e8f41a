package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.jobs.JobEngineer;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;

import java.io.Serializable;

/**
 * State machine for the Engineer. One {@link IAIState} arm:
 *
 * <ol>
 *   <li>Run {@link BuildingFactory#serverTick} to advance the factory.</li>
 *   <li>Call {@link #tickCarry()}; while a carry is active nothing else happens
 *       this tick.</li>
 *   <li>Otherwise roam between the factory's module positions.</li>
 * </ol>
 */
public class AIEngineer extends AICarryWorker<JobEngineer, BuildingFactory>
{
    /** Ticks between state-machine evaluations. 20 = 1 second. */
    private static final int TICK_RATE = 20;

    /** Roam driver. */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AIEngineer(final JobEngineer job)
    {
        super(job);
        // Only IDLE is registered, and engineerLoop always returns null, so the engineer stays
        // IDLE and runs every 20 ticks.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::engineerLoop, TICK_RATE)
        );
    }

    @Override
    public Class<BuildingFactory> getExpectedBuildingClass()
    {
        return BuildingFactory.class;
    }

    private IAIState engineerLoop()
    {
        final BuildingFactory factory = getOwnBuilding();
        // Without a factory nothing runs this tick, not even carry.
        if (factory == null)
        {
            return null;
        }

        // A null world skips only the factory tick. Carry and roam still run.
        if (world != null)
        {
            factory.serverTick(world, true);
        }

        // A false return from tickCarry means "no carry right now".
        if (tickCarry())
        {
            return null;
        }

        // Reached only when tickCarry reported no active carry.
        roam.tick(worker, factory.getModulePositions(), factory.getPosition());

        return null;
    }

    @SuppressWarnings("unchecked")
    private BuildingFactory getOwnBuilding()
    {
        return (BuildingFactory) worker.getCitizenColonyHandler().getWorkBuilding();
    }
}
