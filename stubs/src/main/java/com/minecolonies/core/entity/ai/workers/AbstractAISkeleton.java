// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.AbstractAISkeleton): plain replacement for the stand-in host; only what the mod calls.
// Mixin target: fields job/worker and method canBeInterrupted keep their names.
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.ai.ITickingStateAI;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickRateStateMachine;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.jobs.AbstractJob;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every worker AI: holds the job, the worker entity and its level, and a tick-rate state machine
 * (starting in IDLE) that the registered targets drive.
 */
public abstract class AbstractAISkeleton<J extends IJob<?>> implements ITickingStateAI
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAISkeleton.class);

    protected final J job;
    protected final AbstractEntityCitizen worker;
    protected final Level world;

    private final TickRateStateMachine<IAIState> stateMachine =
        new TickRateStateMachine<>(AIWorkerState.IDLE, e -> LOGGER.warn("AI of {} failed", getClass().getSimpleName(), e));

    protected AbstractAISkeleton(@NotNull final J job)
    {
        this.job = job;
        this.worker = entityOf(job);
        this.world = worker == null ? null : worker.level();
    }

    /** The entity working the job (null while the citizen has none). */
    private static AbstractEntityCitizen entityOf(final IJob<?> job)
    {
        return job instanceof AbstractJob<?, ?> aj && aj.getCitizen() instanceof CitizenData data ? data.getEntity() : null;
    }

    @SafeVarargs
    protected final void registerTargets(final TickingTransition<IAIState>... targets)
    {
        for (final TickingTransition<IAIState> target : targets)
        {
            stateMachine.addTransition(target);
        }
    }

    /** May the worker be interrupted (sleep, breaks...)? */
    public boolean canBeInterrupted()
    {
        return true;
    }

    @Override
    public IAIState getState()
    {
        return stateMachine.getState();
    }

    public void resetAI()
    {
        stateMachine.reset();
    }

    /** One AI tick of the state machine. */
    @Override
    public void tick()
    {
        stateMachine.tick();
    }
}
