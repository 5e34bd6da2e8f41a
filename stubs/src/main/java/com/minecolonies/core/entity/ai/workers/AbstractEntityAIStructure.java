// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructure): plain replacement for the stand-in host; keeps the mixin targets skipBuilding/skipDecorate.
package com.minecolonies.core.entity.ai.workers;

import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.NotNull;

/** Structure-building AI: places a structure in passes (solid blocks first, decoration after). */
public abstract class AbstractEntityAIStructure<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B>
{
    protected AbstractEntityAIStructure(@NotNull final J job)
    {
        super(job);
    }

    /** Build pass: skips blocks that cannot float in air (they need support, so the decoration pass places them). */
    protected boolean skipBuilding(final BlockState state)
    {
        return !BlockUtils.canBlockFloatInAir(state);
    }

    /** Decoration pass: skips solid blocks (they were placed in the build pass). */
    protected boolean skipDecorate(final BlockState state)
    {
        return BlockUtils.isAnySolid(state);
    }
}
