/*
 * Builds the usual empty-view window from the base class, and when that window is an
 * AbstractWindowSkeleton, passes it with this view to WindowBuildResearchGated.routeBuildButton
 * before returning it.
 */
package com.mivetix.colonyworks.colony.buildings.views;

import com.mivetix.colonyworks.client.gui.WindowBuildResearchGated;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;
import com.minecolonies.core.colony.buildings.views.EmptyView;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side view that routes the window's Build button through
 * {@link WindowBuildResearchGated}.
 */
public class ResearchGatedBuildingView extends EmptyView {

    public ResearchGatedBuildingView(final IColonyView c, final BlockPos l) {
        super(c, l);
    }

    @Override
    @NotNull
    public BOWindow getWindow() {
        BOWindow window = super.getWindow();
        // A window of any other type is returned unchanged, with its Build button left as the base
        // class made it.
        if (window instanceof AbstractWindowSkeleton skeleton) {
            WindowBuildResearchGated.routeBuildButton(skeleton, this);
        }
        return window;
    }
}
