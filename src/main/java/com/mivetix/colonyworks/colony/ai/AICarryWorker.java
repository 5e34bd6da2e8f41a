package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

/**
 * Abstract base for ColonyWorks AIs whose work building is an
 * {@link AbstractSpecializedProductionBuilding} and which carry items for it.
 *
 * <p>This base owns one {@link CarryDriver} per worker. Subclasses opt in to carry
 * behaviour by calling {@link #tickCarry()}; a {@code true} return means "carry path
 * was active this tick, don't do primary work this tick." A {@code false} return
 * means the subclass should proceed with its own logic.
 *
 * <p>Intentionally does NOT override {@code getStateAI(IAIState)} — subclasses retain
 * full control of their state machine.
 */
public abstract class AICarryWorker<J extends AbstractJob<?, J>, B extends AbstractSpecializedProductionBuilding>
        extends AbstractEntityAIInteract<J, B>
{
    /** Movement speed for pathfinding calls inside the carrier loop. */
    protected static final double WALK_SPEED = 1.0;

    /** Squared-distance threshold for "close enough to deposit/collect". 2 blocks. */
    protected static final double ARRIVE_DISTANCE_SQ = 4.0;

    /** Carry driver for this worker's AI. */
    private final CarryDriver carryDriver = new CarryDriver();

    protected AICarryWorker(J job)
    {
        super(job);
    }

    /**
     * Set while {@link #inventoryNeedsDump()} is being evaluated, so
     * {@link #canBeInterrupted()} defers to the base answer during that pass.
     */
    private boolean evaluatingDump = false;

    /**
     * The finally clears the flag even if the base call throws, so canBeInterrupted is never left
     * deferring to the base answer.
     */
    @Override
    protected boolean inventoryNeedsDump()
    {
        this.evaluatingDump = true;
        try
        {
            return super.inventoryNeedsDump();
        }
        finally
        {
            this.evaluatingDump = false;
        }
    }

    @Override
    public boolean canBeInterrupted()
    {
        // Dump-evaluation pass: defer to vanilla so real unload/shutdown isn't
        // blocked.
        if (evaluatingDump) return super.canBeInterrupted();
        // Busy while a carry is in flight or the hut has pending production;
        // the break policy decides whether that blocks the interruption.
        final B hut = getOwnCarryBuilding();
        final boolean busy = carryDriver.isBusy()
                || (hut != null && hut.hasPendingProduction());
        // A refusal from the policy returns false before the base is asked. Otherwise the base
        // answer still has the final say.
        if (!CitizenBreakPolicy.mayInterruptWhileBusy(worker.getCitizenData(), busy))
        {
            return false;
        }
        return super.canBeInterrupted();
    }

    /**
     * Run one carry-driver step. Uses the worker's current assigned building as the
     * providing hut.
     *
     * @return {@code true} if the carry driver is active (subclass should NOT do its
     *         primary work this tick), {@code false} if carry is complete or not needed.
     */
    protected boolean tickCarry()
    {
        final B b = getOwnCarryBuilding();
        // No context when no hut is resolvable.
        return carryDriver.tickCarry(world, worker, b == null ? null : new ProductionCarryContext(b));
    }

    /**
     * Resolve the worker's own work building. Returns {@code null} if the assigned
     * building is not an {@link AbstractSpecializedProductionBuilding} (the erased
     * cast throws {@link ClassCastException} in that case).
     */
    @SuppressWarnings("unchecked")
    private B getOwnCarryBuilding()
    {
        try
        {
            // B erases to AbstractSpecializedProductionBuilding, so the cast is checked here and
            // caught below. A null work building passes the cast and is returned as null.
            return (B) worker.getCitizenColonyHandler().getWorkBuilding();
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }
}
