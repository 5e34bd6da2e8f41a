// Stand-in for MineColonies (com.minecolonies.core.colony.jobs.AbstractJobCrafter): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIBasic;

import java.util.ArrayList;
import java.util.List;

/** Crafter job: its assigned crafting tasks, the queue ready to craft, and the craft counters. */
public abstract class AbstractJobCrafter<AI extends AbstractEntityAIBasic<J, ? extends AbstractBuilding>, J extends AbstractJobCrafter<AI, J>> extends AbstractJob<AI, J>
{
    private final List<IToken<?>> assignedTasks = new ArrayList<>();
    private final List<IToken<?>> taskQueue = new ArrayList<>();
    private int craftCounter;
    private int maxCraftingCount;
    private int progress;

    public AbstractJobCrafter(final ICitizenData entity)
    {
        super(entity);
    }

    /** Tasks assigned to this crafter (claimed or waiting for their inputs). */
    public List<IToken<?>> getAssignedTasksFromDataStore()
    {
        return assignedTasks;
    }

    /** Tasks ready to be crafted, in order. */
    public List<IToken<?>> getTaskQueue()
    {
        return taskQueue;
    }

    public int getCraftCounter()
    {
        return craftCounter;
    }

    public void setCraftCounter(final int craftCounter)
    {
        this.craftCounter = craftCounter;
    }

    public int getMaxCraftingCount()
    {
        return maxCraftingCount;
    }

    public void setMaxCraftingCount(final int maxCraftingCount)
    {
        this.maxCraftingCount = maxCraftingCount;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(final int progress)
    {
        this.progress = progress;
    }
}
