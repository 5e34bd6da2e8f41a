// Stand-in for MineColonies (com.minecolonies.api.tileentities.AbstractTileEntityRack): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.tileentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Block entity of a rack: an inventory, optionally joined with a neighbouring rack into a double rack. */
public abstract class AbstractTileEntityRack extends BlockEntity
{
    protected ItemStackHandler inventory = new ItemStackHandler(27);
    private BlockPos neighbor;

    public AbstractTileEntityRack(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
    {
        super(type, pos, state);
    }

    public ItemStackHandler getInventory()
    {
        return inventory;
    }

    /** The position of the other half of a double rack, or null. */
    public BlockPos getNeighbor()
    {
        return neighbor;
    }

    public void setNeighbor(final BlockPos neighbor)
    {
        this.neighbor = neighbor;
    }

    /** The other half of a double rack, or null. */
    public AbstractTileEntityRack getOtherChest()
    {
        if (neighbor == null || getLevel() == null)
        {
            return null;
        }
        return getLevel().getBlockEntity(neighbor) instanceof AbstractTileEntityRack other ? other : null;
    }
}
