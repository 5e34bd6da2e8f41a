// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.views.IBuildingView;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Base of building module views: holds the building view; the rest is neutral until a subclass overrides it. */
public abstract class AbstractBuildingModuleView implements IBuildingModuleView
{
    protected IBuildingView buildingView;

    public AbstractBuildingModuleView()
    {
    }

    @Override
    public IBuildingView getBuildingView()
    {
        return buildingView;
    }

    @Override
    public IBuildingModuleView setBuildingView(final IBuildingView buildingView)
    {
        this.buildingView = buildingView;
        return this;
    }

    @Override
    public void deserialize(final RegistryFriendlyByteBuf buf)
    {
    }

    @Override
    public BOWindow getWindow()
    {
        return null;
    }

    @Override
    public Component getDesc()
    {
        return null;
    }

    @Override
    public boolean isPageVisible()
    {
        return true;
    }

    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return null;
    }
}
