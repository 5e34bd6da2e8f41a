// Stand-in for MineColonies (com.minecolonies.api.blocks.AbstractBlockHut): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.blocks;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A hut block. It carries the hut block entity; when it is set inside a colony's claim on the server, the colony's
 * building manager creates the building of {@link #getBuildingEntry()} for it.
 */
public abstract class AbstractBlockHut<B extends AbstractBlockHut<B>> extends Block implements EntityBlock
{
    public AbstractBlockHut(final Properties properties)
    {
        super(properties);
    }

    /** The hut's name, e.g. "workshop_hut". */
    public abstract String getHutName();

    /** The building type this hut creates. */
    public abstract BuildingEntry getBuildingEntry();

    /** The blueprint name of the hut's structure. */
    public String getBlueprintName()
    {
        return getHutName();
    }

    /** Whether {@code player} may place this hut at {@code pos}. */
    public boolean canPlaceAt(final BlockPos pos, final Player player)
    {
        return true;
    }

    /** Lines shown to the player about what placing the hut needs (client only). */
    public List<MutableComponent> getRequirements(final ClientLevel level, final BlockPos pos, final LocalPlayer player)
    {
        return List.of();
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
    {
        return MinecoloniesTileEntities.BUILDING.get().create(pos, state);
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean movedByPiston)
    {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level.isClientSide || (oldState != null && oldState.getBlock() == this))
        {
            return;
        }
        final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
        if (colony != null
              && colony.getServerBuildingManager().getBuilding(pos) == null
              && level.getBlockEntity(pos) instanceof AbstractTileEntityColonyBuilding hut)
        {
            colony.getServerBuildingManager().addNewBuilding(hut, level);
        }
    }
}
