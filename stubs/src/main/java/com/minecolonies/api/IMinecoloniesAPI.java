// Stand-in for MineColonies (com.minecolonies.api.IMinecoloniesAPI): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.eventbus.EventBus;
import com.minecolonies.api.research.IGlobalResearchTree;

/** Entry point of the host's API. Must stay an interface (the mod wraps it in a dynamic proxy). */
public interface IMinecoloniesAPI
{
    static IMinecoloniesAPI getInstance()
    {
        return MinecoloniesAPIProxy.getInstance();
    }

    IColonyManager getColonyManager();

    /** The host's own event bus (colony and building events). */
    EventBus getEventBus();

    IGlobalResearchTree getGlobalResearchTree();
}
