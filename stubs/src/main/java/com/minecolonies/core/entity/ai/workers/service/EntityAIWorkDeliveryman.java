// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman): plain replacement for the stand-in host.
package com.minecolonies.core.entity.ai.workers.service;

import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import org.jetbrains.annotations.NotNull;

/** The courier's AI (carries deliveries between buildings). */
public class EntityAIWorkDeliveryman extends AbstractEntityAIInteract<JobDeliveryman, AbstractBuilding>
{
    public EntityAIWorkDeliveryman(@NotNull final JobDeliveryman job)
    {
        super(job);
    }

    @Override
    public Class<AbstractBuilding> getExpectedBuildingClass()
    {
        return AbstractBuilding.class;
    }
}
