package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.jobs.JobCobbleOperator;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.io.Serializable;

/**
 * State machine for the Cobble Operator. One {@link IState} arm (IDLE) that:
 *
 * <ol>
 *   <li>Runs {@link BuildingCobbleGenerator#serverTick} to advance the building.</li>
 *   <li>Lets {@link CarryDriver} carry items using a {@link StockServeCarryContext}.</li>
 *   <li>Otherwise lets {@link FlavorRoamDriver} move the operator around the
 *       building's flavor POIs.</li>
 * </ol>
 */
public class AICobbleOperator extends AbstractEntityAIInteract<JobCobbleOperator, BuildingCobbleGenerator>
{
    /** Ticks between state machine evaluations. 20 = 1 second. */
    private static final int TICK_RATE = 20;

    /** Carry + roam drivers. */
    private final CarryDriver carryDriver = new CarryDriver();
    /**
     * One driver per worker, so roam state carries over between evaluations.
     */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AICobbleOperator(final JobCobbleOperator job)
    {
        super(job);
        // Only IDLE is registered, and tickBuilding always returns null, so the worker stays IDLE
        // and runs every TICK_RATE ticks. The intersection cast makes the method reference
        // serializable.
        super.registerTargets(
                new AITarget<>(AIWorkerState.IDLE, (IStateSupplier & Serializable) this::tickBuilding, TICK_RATE)
        );
    }

    private IState tickBuilding()
    {
        final BuildingCobbleGenerator hut = getOwnBuilding();
        // Without a hut or world the whole tick is skipped: no building advance, carry or roam.
        if (hut == null || world == null)
        {
            return null;
        }

        // Order within one evaluation is fixed: advance the building, then carry, then roam.
        hut.serverTick(world, true);

        // Carry step takes priority over roaming this tick.
        if (carryDriver.tickCarry(world, worker, new StockServeCarryContext(hut)))
        {
            return null;
        }

        // Reached only when the carry driver did nothing this tick.
        roam.tick(worker, hut.getFlavorPoiPositions(), hut.getPosition());
        return null;
    }

    @SuppressWarnings("unchecked")
    private BuildingCobbleGenerator getOwnBuilding()
    {
        return (BuildingCobbleGenerator) worker.getCitizenColonyHandler().getWorkBuilding();
    }

    /**
     * Set while {@link #inventoryNeedsDump()} is being evaluated, so
     * {@link #canBeInterrupted()} defers to the base answer during that pass.
     */
    private boolean evaluatingDump = false;

    /**
     * Never asks for a dump while a carry is in flight; otherwise defers to the
     * base answer.
     */
    @Override
    protected boolean inventoryNeedsDump()
    {
        evaluatingDump = true;
        try
        {
            // The short-circuit means the base check is not even evaluated while a carry is in
            // flight.
            return !carryDriver.isBusy() && super.inventoryNeedsDump();
        }
        finally
        {
            evaluatingDump = false;
        }
    }

    /**
     * Busy while a carry is in flight or the hut has live staging work; the
     * break policy decides whether that blocks the interruption.
     */
    @Override
    public boolean canBeInterrupted()
    {
        // Dump-evaluation pass: defer to vanilla so real unload/shutdown isn't
        // blocked. inventoryNeedsDump handles the carry guard for this case.
        if (evaluatingDump) return super.canBeInterrupted();
        // Busy here uses hasLiveStagingWork. The shared carry base uses hasPendingProduction.
        final BuildingCobbleGenerator h = getOwnBuilding();
        final boolean busy = carryDriver.isBusy()
                || (h != null && h.hasLiveStagingWork());
        if (!CitizenBreakPolicy.mayInterruptWhileBusy(worker.getCitizenData(), busy))
        {
            return false;
        }
        return super.canBeInterrupted();
    }

    @Override
    public Class<BuildingCobbleGenerator> getExpectedBuildingClass()
    {
        return BuildingCobbleGenerator.class;
    }
}
