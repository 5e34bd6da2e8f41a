package com.mivetix.colonyworks.client.gui;

import com.mivetix.colonyworks.colony.buildings.views.BuildingGeneratorView;
import com.minecolonies.core.client.gui.WindowHutMinPlaceholder;

/**
 * Factory "main" window - the Redstone Generator work order. This copy exists only to steer the
 * build button through {@link WindowBuildResearchGated}, which disables upgrades past what the
 * research tree permits. Everything else is vanilla, retyped onto our building view.
 */
public class BuildingGeneratorMainWindow extends WindowHutMinPlaceholder<BuildingGeneratorView> {

    public BuildingGeneratorMainWindow(BuildingGeneratorView buildingView) {
        super(buildingView);
        // Runs after super(...), so this research-gated handler is registered for "build" after
        // the one the base window sets up.
        WindowBuildResearchGated.routeBuildButton(this, buildingView);
    }
}
