// Stand-in for MineColonies (com.minecolonies.core.client.gui.AbstractModuleWindow): plain replacement for the stand-in host (no rendering).
package com.minecolonies.core.client.gui;

import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import net.minecraft.resources.ResourceLocation;

/** Window of one building module tab. */
public abstract class AbstractModuleWindow<T extends IBuildingModuleView> extends AbstractWindowSkeleton
{
    protected final T moduleView;
    protected final IBuildingView buildingView;

    public AbstractModuleWindow(final T moduleView, final ResourceLocation resource)
    {
        super(resource);
        this.moduleView = moduleView;
        this.buildingView = moduleView.getBuildingView();
    }
}
