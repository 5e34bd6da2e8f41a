package com.mivetix.colonyworks.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.ai.ITickingStateAI;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;

/**
 * Shared base for ColonyWorks jobs built on {@link AbstractJob}. Carries the
 * pickup gate; {@code canPickupItems} defaults to false.
 */
public abstract class AbstractColonyWorksJob<AI extends AbstractAISkeleton<J> & ITickingStateAI,
    J extends AbstractColonyWorksJob<AI, J>> extends AbstractJob<AI, J> implements IPickupGatedJob
{
    /**
     * Defaults to false. None of the jobs built on this base set it, so their workers report no
     * pickup.
     */
    protected boolean canPickupItems = false;
    protected AbstractColonyWorksJob(final ICitizenData entity) { super(entity); }
    /**
     * Reads the field live, so a subclass write shows up on the next check.
     */
    @Override public boolean canPickupItems() { return canPickupItems; }
}
