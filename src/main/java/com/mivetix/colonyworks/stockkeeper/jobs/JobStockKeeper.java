/*
 * Ties a colony citizen's stock keeper job to its worker AI by passing the citizen data to the
 * base job.
 */
package com.mivetix.colonyworks.stockkeeper.jobs;

import com.mivetix.colonyworks.stockkeeper.ai.AIStockKeeper;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.jobs.AbstractJob;

public class JobStockKeeper extends AbstractJob<AIStockKeeper, JobStockKeeper> {

    public JobStockKeeper(ICitizenData entity) {
        super(entity);
    }

    @Override
    public AIStockKeeper generateAI() {
        // Each call builds a new AI that is bound to this job instance.
        return new AIStockKeeper(this);
    }
}
