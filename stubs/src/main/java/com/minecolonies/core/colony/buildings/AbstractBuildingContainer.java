// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.AbstractBuildingContainer): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Building that knows the storage positions registered inside it. */
public abstract class AbstractBuildingContainer extends AbstractSchematicProvider
{
    private final List<BlockPos> containerList = new ArrayList<>();

    public AbstractBuildingContainer(final IColony colony, final BlockPos pos)
    {
        super(colony, pos);
    }

    /** Called for each block of the building when it is scanned; keeps block-entity positions. */
    public void registerBlockPosition(@NotNull final BlockState state, @NotNull final BlockPos pos, @NotNull final Level world)
    {
        if (world.getBlockEntity(pos) != null && !containerList.contains(pos))
        {
            containerList.add(pos.immutable());
        }
    }

    public List<BlockPos> getContainers()
    {
        return containerList;
    }

    public void addContainerPosition(@NotNull final BlockPos pos)
    {
        if (!containerList.contains(pos))
        {
            containerList.add(pos.immutable());
        }
    }

    public void removeContainerPosition(final BlockPos pos)
    {
        containerList.remove(pos);
    }
}
