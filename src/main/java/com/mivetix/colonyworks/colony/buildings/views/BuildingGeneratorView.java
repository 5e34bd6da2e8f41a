/*
 * Supplies the client-side building view for a generator: the constructor hands colony view and
 * block position to the base view, and requesting a window opens a BuildingGeneratorMainWindow
 * around this view.
 */
package com.mivetix.colonyworks.colony.buildings.views;

import com.mivetix.colonyworks.client.gui.BuildingGeneratorMainWindow;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side view for the Generator building. Opens a full BlockUI window —
 * {@link BuildingGeneratorMainWindow}.
 */
public class BuildingGeneratorView extends AbstractBuildingView {

    public BuildingGeneratorView(final IColonyView c, final BlockPos l) {
        super(c, l);
    }

    @NotNull
    @Override
    public BOWindow getWindow() {
        // A new window is built on every call, each holding a reference to this view.
        return new BuildingGeneratorMainWindow(this);
    }
}
