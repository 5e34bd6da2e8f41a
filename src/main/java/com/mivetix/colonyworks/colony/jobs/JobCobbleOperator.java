/*
 * Pairs citizen data with a job whose generateAI() builds a new AICobbleOperator bound to it; item
 * pickup stays off, the base default.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AICobbleOperator;
import com.minecolonies.api.colony.ICitizenData;

public class JobCobbleOperator extends AbstractColonyWorksJob<AICobbleOperator, JobCobbleOperator>
{
    public JobCobbleOperator(final ICitizenData entity) { super(entity); }
    @Override public AICobbleOperator generateAI() { return new AICobbleOperator(this); }
}
