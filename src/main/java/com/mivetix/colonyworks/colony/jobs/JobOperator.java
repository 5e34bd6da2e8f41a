/*
 * Crafter-style job: it extends the crafter base rather than the plain job base, and generateAI()
 * hands back a new AIOperator bound to this job.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIOperator;
import com.minecolonies.api.colony.ICitizenData;

import org.jetbrains.annotations.NotNull;

public class JobOperator extends AbstractColonyWorksCrafterJob<AIOperator, JobOperator>
{
    public JobOperator(final ICitizenData entity)
    {
        super(entity);
    }

    @Override
    @NotNull
    public AIOperator generateAI()
    {
        return new AIOperator(this);
    }

}
