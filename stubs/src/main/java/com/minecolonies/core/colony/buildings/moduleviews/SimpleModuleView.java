// Stand-in helper for MineColonies (core module views): plain view for modules whose client tab the stand-in host does not model.
package com.minecolonies.core.colony.buildings.moduleviews;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

/** A module view that only knows its building view. */
public class SimpleModuleView extends AbstractBuildingModuleView
{
    public SimpleModuleView()
    {
    }
}
