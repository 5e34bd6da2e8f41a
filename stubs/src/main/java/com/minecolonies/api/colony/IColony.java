// Stand-in for MineColonies (com.minecolonies.api.colony.IColony): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.research.IResearchManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A colony (server side) or its client view. */
public interface IColony
{
    int getID();

    String getName();

    BlockPos getCenter();

    ResourceKey<Level> getDimension();

    Level getWorld();

    IPermissions getPermissions();

    ICitizenManager getCitizenManager();

    IRegisteredStructureManager getServerBuildingManager();

    IRequestManager getRequestManager();

    /** The building (as requester) at {@code pos}, or null. */
    IRequester getRequesterBuildingForPosition(BlockPos pos);

    IResearchManager getResearchManager();
}
