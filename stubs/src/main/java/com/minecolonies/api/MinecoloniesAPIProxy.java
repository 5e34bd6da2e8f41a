// Stand-in for MineColonies (com.minecolonies.api.MinecoloniesAPIProxy): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.eventbus.EventBus;
import com.minecolonies.api.research.IGlobalResearchTree;

/** Forwards every call to the API instance set with {@link #setApiInstance}. */
public final class MinecoloniesAPIProxy implements IMinecoloniesAPI
{
    private static final MinecoloniesAPIProxy ourInstance = new MinecoloniesAPIProxy();

    /** Read by name (reflection) by the mod: keep the name. */
    private static IMinecoloniesAPI apiInstance = new com.minecolonies.apiimp.CommonMinecoloniesAPIImpl();

    private MinecoloniesAPIProxy()
    {
    }

    public static MinecoloniesAPIProxy getInstance()
    {
        return ourInstance;
    }

    public void setApiInstance(final IMinecoloniesAPI apiInstance)
    {
        MinecoloniesAPIProxy.apiInstance = apiInstance;
    }

    @Override
    public IColonyManager getColonyManager()
    {
        return apiInstance.getColonyManager();
    }

    @Override
    public EventBus getEventBus()
    {
        return apiInstance.getEventBus();
    }

    @Override
    public IGlobalResearchTree getGlobalResearchTree()
    {
        return apiInstance.getGlobalResearchTree();
    }
}
