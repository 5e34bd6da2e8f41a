package com.mivetix.colonyworks.client.gui;

import com.mivetix.colonyworks.colony.buildings.views.BuildingModuleView;
import com.ldtteam.blockui.controls.Button;
import com.minecolonies.core.client.gui.WindowHutMinPlaceholder;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Workhouse "main" window - the module slot work order. Same structure as the factory one: a retype
 * of vanilla's dialog plus the build button pointed at the research-gated dialog, plus one inversion -
 * an unbuilt slot opens the type dialog, where choosing a type is what commissions it.
 */
public class BuildingModuleMainWindow extends WindowHutMinPlaceholder<BuildingModuleView> {

    public BuildingModuleMainWindow(BuildingModuleView buildingView) {
        super(buildingView);
        // Bound after super(...), so clicks on "build" reach the interceptor instead of the base
        // window's handler.
        registerButton("build", this::buildClickedIntercept);
    }

    /** Vanilla's build click, minus vanilla's window: a slot at level 0 opens our type chooser. */
    private void buildClickedIntercept(Button ignored) {
        Button buttonBuild = findPaneOfTypeByID("build", Button.class);
        // A missing button or text leaves the label empty, which matches no cancel key and falls
        // through to the level check.
        Component label = buttonBuild != null ? buttonBuild.getText() : null;
        // The button may carry a translation key or plain text; the key is what the cancel checks
        // compare against.
        String buttonLabel = label != null && label.getContents() instanceof TranslatableContents contents
                ? contents.getKey()
                : buttonBuild != null ? buttonBuild.getTextAsString() : "";

        // A cancel label means an order is already pending. The matching mode is sent again with
        // BlockPos.ZERO, so no builder is chosen.
        if (buttonLabel.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelbuild")
                || buttonLabel.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelupgrade")) {
            new BuildRequestMessage(buildingView,
                    BuildRequestMessage.Mode.BUILD, BlockPos.ZERO).sendToServer();
        } else if (buttonLabel.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelrepair")) {
            new BuildRequestMessage(buildingView,
                    BuildRequestMessage.Mode.REPAIR, BlockPos.ZERO).sendToServer();
        } else if (buttonLabel.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.canceldeconstruction")) {
            new BuildRequestMessage(buildingView,
                    BuildRequestMessage.Mode.REMOVE, BlockPos.ZERO).sendToServer();
        } else if (buildingView.getBuildingLevel() == 0) {
            new WindowFirstBuildModule(buildingView).open();
        } else {
            new WindowBuildResearchGated(buildingView.getColony(), buildingView).open();
        }
    }
}
