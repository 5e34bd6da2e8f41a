// Stand-in for MineColonies (com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.tileentities;

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.storage.StructurePackMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of a hut: the placed structure's pack, rotation and tags. */
public abstract class AbstractTileEntityColonyBuilding extends BlockEntity
{
    private final Map<BlockPos, List<String>> positionedTags = new HashMap<>();
    private RotationMirror rotationMirror;
    private StructurePackMeta structurePack;

    public AbstractTileEntityColonyBuilding(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
    {
        super(type, pos, state);
    }

    /** Tags of the blueprint, by position relative to the hut (mutable). */
    public Map<BlockPos, List<String>> getPositionedTags()
    {
        return positionedTags;
    }

    public RotationMirror getRotationMirror()
    {
        return rotationMirror;
    }

    public void setRotationMirror(final RotationMirror rotationMirror)
    {
        this.rotationMirror = rotationMirror;
    }

    public StructurePackMeta getStructurePack()
    {
        return structurePack;
    }

    public void setStructurePack(final StructurePackMeta structurePack)
    {
        this.structurePack = structurePack;
    }
}
