// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import org.jetbrains.annotations.NotNull;

/** Worker AI that interacts with the world (mining, placing). */
public abstract class AbstractEntityAIInteract<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIBasic<J, B>
{
    protected AbstractEntityAIInteract(@NotNull final J job)
    {
        super(job);
    }
}
