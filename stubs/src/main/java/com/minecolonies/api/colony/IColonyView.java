// Stand-in for MineColonies (com.minecolonies.api.colony.IColonyView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.IClientBuildingManager;

/** Client-side view of a colony. */
public interface IColonyView extends IColony
{
    IClientBuildingManager getClientBuildingManager();
}
