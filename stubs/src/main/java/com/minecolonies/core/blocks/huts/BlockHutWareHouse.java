// Stand-in for MineColonies (com.minecolonies.core.blocks.huts.BlockHutWareHouse): plain replacement for the stand-in host.
package com.minecolonies.core.blocks.huts;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** The warehouse hut block ({@code minecolonies:blockhutwarehouse}). */
public class BlockHutWareHouse extends AbstractBlockHut<BlockHutWareHouse>
{
    public BlockHutWareHouse(final Properties properties)
    {
        super(properties);
    }

    @Override
    public String getHutName()
    {
        return "blockhutwarehouse";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        return ModBuildings.wareHouse.get();
    }
}
