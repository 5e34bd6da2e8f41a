// Stand-in for MineColonies (com.minecolonies.core.tileentities.TileEntityColonyBuilding): plain replacement for the stand-in host.
package com.minecolonies.core.tileentities;

import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;

/** The block entity of a hut: colony id, blueprint path, pack and positioned tags. */
public class TileEntityColonyBuilding extends AbstractTileEntityColonyBuilding
{
    /** Tag that marks a deactivated town hall. */
    public static final String DEACTIVATED = "deactivated";

    private int colonyId;
    private String blueprintPath = "";

    public TileEntityColonyBuilding(final BlockPos pos, final BlockState state)
    {
        this(MinecoloniesTileEntities.BUILDING.get(), pos, state);
    }

    public TileEntityColonyBuilding(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
    {
        super(type, pos, state);
    }

    public int getColonyId()
    {
        return colonyId;
    }

    public void setColonyId(final int colonyId)
    {
        this.colonyId = colonyId;
    }

    public String getBlueprintPath()
    {
        return blueprintPath;
    }

    public void setBlueprintPath(final String blueprintPath)
    {
        this.blueprintPath = blueprintPath == null ? "" : blueprintPath;
    }

    /** Removes the "deactivated" mark so the hut can found a colony again. */
    public void reactivate()
    {
        final List<String> tags = getPositionedTags().get(BlockPos.ZERO);
        if (tags != null)
        {
            tags.remove(DEACTIVATED);
        }
    }
}
