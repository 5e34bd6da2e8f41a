/*
 * Binds citizen data to a job that builds a new AILocomotiveOperator for itself in generateAI(),
 * with item pickup off by inheritance.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AILocomotiveOperator;
import com.minecolonies.api.colony.ICitizenData;

public class JobLocomotiveOperator extends AbstractColonyWorksJob<AILocomotiveOperator, JobLocomotiveOperator>
{
    public JobLocomotiveOperator(final ICitizenData entity) { super(entity); }
    @Override public AILocomotiveOperator generateAI() { return new AILocomotiveOperator(this); }
}
