// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructureWithWorkOrder): plain replacement for the stand-in host.
// Mixin target: requestMaterials must compile to the static lambdas lambda$requestMaterials$0 (canBlockFloatInAir)
// and lambda$requestMaterials$4 (isAnySolid); keep the lambda order and keep every other method lambda-free.
package com.minecolonies.core.entity.ai.workers;

import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** Structure AI working a work order: counts the materials of the structure per pass. */
public abstract class AbstractEntityAIStructureWithWorkOrder<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIStructure<J, B>
{
    /** Block states of the structure being worked. */
    protected final List<BlockState> structureStates = new ArrayList<>();
    /** Materials needed per block, filled by {@link #requestMaterials()}. */
    protected final Map<Block, Integer> neededMaterials = new LinkedHashMap<>();

    protected AbstractEntityAIStructureWithWorkOrder(@NotNull final J job)
    {
        super(job);
    }

    /** Counts the blocks of the build pass, then the decoration pass. */
    protected void requestMaterials()
    {
        neededMaterials.clear();
        final Predicate<BlockState> buildPass = state -> BlockUtils.canBlockFloatInAir(state);
        final Predicate<BlockState> present = state -> state != null && !state.isAir();
        final Function<BlockState, Block> blockOf = state -> state.getBlock();
        final Function<Block, Integer> one = block -> 1;
        final Predicate<BlockState> decoPass = state -> !BlockUtils.isAnySolid(state);
        for (final BlockState state : structureStates)
        {
            if (present.test(state) && buildPass.test(state))
            {
                neededMaterials.merge(blockOf.apply(state), one.apply(blockOf.apply(state)), Integer::sum);
            }
        }
        for (final BlockState state : structureStates)
        {
            if (present.test(state) && decoPass.test(state) && !buildPass.test(state))
            {
                neededMaterials.merge(blockOf.apply(state), one.apply(blockOf.apply(state)), Integer::sum);
            }
        }
    }
}
