// Stand-in for MineColonies (core building manager behind IRegisteredStructureManager): plain replacement for the stand-in host.
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.tileentities.TileEntityColonyBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The buildings of a colony by position. A hut's building is made from the registered {@link BuildingEntry}
 * whose building block is the hut block (with the entry's module producers), then placed; its crafting modules
 * learn their crafter's recipes and its resolvers join the colony's request system.
 */
public class BuildingManager implements IRegisteredStructureManager
{
    private final IColony colony;
    private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();

    public BuildingManager(final IColony colony)
    {
        this.colony = colony;
    }

    /** The hut's own entry, else the registered entry whose hut block is this block, or null. */
    public static BuildingEntry entryForBlock(final Block block)
    {
        if (block instanceof AbstractBlockHut<?> hut && hut.getBuildingEntry() != null)
        {
            return hut.getBuildingEntry();
        }
        for (final BuildingEntry entry : MineColonies.BUILDINGS)
        {
            if (entry.getBuildingBlock() == block)
            {
                return entry;
            }
        }
        return null;
    }

    @Override
    public IBuilding addNewBuilding(final AbstractTileEntityColonyBuilding tileEntity, final Level world)
    {
        final BlockPos pos = tileEntity.getBlockPos().immutable();
        final IBuilding existing = buildings.get(pos);
        if (existing != null)
        {
            return existing;
        }
        final BuildingEntry entry = entryForBlock(tileEntity.getBlockState().getBlock());
        if (entry == null)
        {
            return null;
        }
        final IBuilding building = entry.produceBuilding(pos, colony);
        if (building instanceof AbstractBuilding b)
        {
            b.setBuildingType(entry);
            b.setTileEntity(tileEntity);
        }
        if (tileEntity instanceof TileEntityColonyBuilding te)
        {
            te.setColonyId(colony.getID());
            if (building instanceof AbstractBuilding b && !te.getBlueprintPath().isEmpty())
            {
                b.setBlueprintPath(te.getBlueprintPath());
            }
        }
        buildings.put(pos, building);
        if (building instanceof AbstractBuilding b)
        {
            b.onPlacement();
            for (final AbstractCraftingBuildingModule module : b.getModulesByType(AbstractCraftingBuildingModule.class))
            {
                module.checkForWorkerSpecificRecipes();
            }
            if (!b.getResolvers().isEmpty())
            {
                colony.getRequestManager().onProviderAddedToColony(b);
            }
        }
        return building;
    }

    /** Adds an already made building (e.g. when loading). */
    public void addBuilding(final IBuilding building)
    {
        buildings.put(building.getPosition(), building);
    }

    public IBuilding removeBuilding(final BlockPos pos)
    {
        final IBuilding removed = buildings.remove(pos);
        if (removed instanceof AbstractBuilding b && !b.getResolvers().isEmpty())
        {
            colony.getRequestManager().onProviderRemovedFromColony(b);
        }
        return removed;
    }

    @Override
    public IBuilding getBuilding(final BlockPos pos)
    {
        return pos == null ? null : buildings.get(pos);
    }

    @Override
    public Map<BlockPos, IBuilding> getBuildings()
    {
        return buildings;
    }
}
