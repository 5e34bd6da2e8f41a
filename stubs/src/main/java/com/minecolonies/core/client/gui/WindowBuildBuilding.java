// Stand-in for MineColonies (com.minecolonies.core.client.gui.WindowBuildBuilding): plain replacement for the stand-in host (no rendering, no layout file).
package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Build/upgrade dialog: a "build" button sending the build request and a "resources" list. */
public class WindowBuildBuilding extends AbstractWindowSkeleton
{
    protected final IColonyView colony;
    protected final IBuildingView building;

    public WindowBuildBuilding(final IColonyView colony, final IBuildingView building)
    {
        super();
        this.colony = colony;
        this.building = building;
        final Button build = new Button();
        build.setID("build");
        build.setText(Component.translatable("com.minecolonies.coremod.gui.workerhuts.build"));
        addChild(build);
        final ScrollingList resources = new ScrollingList();
        resources.setID("resources");
        addChild(resources);
        registerButton("build", this::confirmClicked);
    }

    @Override
    public void onOpened()
    {
        super.onOpened();
        updateResourceList();
    }

    /** True while the building is below its maximum level. */
    public boolean canBeUpgraded()
    {
        return building instanceof AbstractBuildingView view && view.getBuildingLevel() < view.getBuildingMaxLevel();
    }

    /** Fills the list of resources the build needs (the stand-in host lists none). */
    public void updateResourceList()
    {
        findPaneOfTypeByID("resources", ScrollingList.class).show();
    }

    private void confirmClicked()
    {
        new BuildRequestMessage(building, BuildRequestMessage.Mode.BUILD, BlockPos.ZERO).sendToServer();
        close();
    }
}
