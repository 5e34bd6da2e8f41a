// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.moduleviews.CraftingModuleView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.moduleviews;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

/** Client view of a crafting module. */
public class CraftingModuleView extends AbstractBuildingModuleView
{
    public CraftingModuleView()
    {
    }
}
