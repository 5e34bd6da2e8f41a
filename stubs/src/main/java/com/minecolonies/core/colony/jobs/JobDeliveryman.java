// Stand-in for MineColonies (com.minecolonies.core.colony.jobs.JobDeliveryman): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

/** The courier's job: a queue of delivery tasks (request tokens). */
public class JobDeliveryman extends AbstractJob<EntityAIWorkDeliveryman, JobDeliveryman>
{
    private final Deque<IToken<?>> taskQueue = new ArrayDeque<>();

    public JobDeliveryman(final ICitizenData entity)
    {
        super(entity);
    }

    @NotNull
    @Override
    public EntityAIWorkDeliveryman generateAI()
    {
        return new EntityAIWorkDeliveryman(this);
    }

    /** The task being worked, or null when idle. */
    public IToken<?> getCurrentTask()
    {
        return taskQueue.peekFirst();
    }

    public void addTask(final IToken<?> token)
    {
        taskQueue.addLast(token);
    }

    public void finishTask()
    {
        taskQueue.pollFirst();
    }
}
