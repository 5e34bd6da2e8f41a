// Stand-in for MineColonies (com.minecolonies.core.client.gui.WindowHutMinPlaceholder): plain replacement for the stand-in host (no rendering, no layout file).
package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.controls.Button;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import net.minecraft.network.chat.Component;

/** Minimal hut window: a "build" button that opens the build dialog. */
public class WindowHutMinPlaceholder<B extends AbstractBuildingView> extends AbstractWindowSkeleton
{
    protected final B buildingView;

    public WindowHutMinPlaceholder(final B buildingView)
    {
        super();
        this.buildingView = buildingView;
        final Button build = new Button();
        build.setID("build");
        build.setText(Component.translatable("com.minecolonies.coremod.gui.workerhuts.build"));
        addChild(build);
        registerButton("build", () -> new WindowBuildBuilding(buildingView.getColony(), buildingView).open());
    }
}
