/*
 * Extends the hut build dialog so that an upgrade the research tree does not yet allow cannot be
 * ordered. The constructor decides once whether the next level is capped. When it is, the build
 * button is disabled with a tooltip, and updateResourceList hides the resource list instead of
 * filling it. The static routeBuildButton and buildClicked pair lets a hut window send its build
 * button here: cancel labels become build requests, and other clicks open either a generator type
 * chooser or this dialog.
 */
package com.mivetix.colonyworks.client.gui;

import com.mivetix.colonyworks.colony.buildings.views.BuildingGeneratorView;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.blockui.PaneBuilders;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;
import com.minecolonies.core.client.gui.WindowBuildBuilding;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Vanilla's build dialog - resource list, level range, builder assignment - with upgrades stopped
 * at the research tree: past the cap "Build" is greyed out and the resource list is hidden.
 */
public class WindowBuildResearchGated extends WindowBuildBuilding {

    /** The next upgrade is not yet permitted by research. */
    private final boolean capped;

    public WindowBuildResearchGated(IColonyView colony, IBuildingView building) {
        super(colony, building);
        // Only checked when the base dialog reports that an upgrade is possible. With a capped
        // building at level 2, the tooltip names level 3, the level the click would have built.
        this.capped = canBeUpgraded()
                && ResearchEffects.upgradeCapped(colony, building.getBuildingType().getBuildingBlock(), building.getBuildingLevel());
        if (capped) {
            final Button upgrade = findPaneOfTypeByID("build", Button.class);
            upgrade.disable();
            PaneBuilders.tooltipBuilder().hoverPane(upgrade).build()
                    .setText(Component.translatable(
                            "com.colonyworks.build.research_capped", building.getBuildingLevel() + 1));
        }
    }

    @Override
    public void updateResourceList() {
        // Returns without calling super, so no resource rows are filled for a blocked upgrade.
        if (capped) {
            findPaneOfTypeByID("resources", ScrollingList.class).hide();
            return;
        }
        super.updateResourceList();
    }

    /** Points a hut window's build button at this research-gated dialog. */
    public static void routeBuildButton(
            AbstractWindowSkeleton window,
            IBuildingView building) {
        // Registers buildClicked on the given window under the pane id build, bound to this
        // building view.
        window.registerButton("build", () -> buildClicked(window, building));
    }

    private static void buildClicked(
            AbstractWindowSkeleton window,
            IBuildingView building) {
        final Button buttonBuild = window.findPaneOfTypeByID("build", Button.class);
        // Translatable labels are compared by key and plain labels by their text, so the checks
        // below match either form.
        final String label = buttonBuild.getText().getContents() instanceof TranslatableContents t
                ? t.getKey() : buttonBuild.getTextAsString();
        // A cancel-build or cancel-upgrade label sends a BUILD request, cancel-repair sends REPAIR
        // and cancel-deconstruction sends REMOVE, each with BlockPos.ZERO as the builder position.
        if (label.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelbuild")
                || label.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelupgrade")) {
            new BuildRequestMessage(building,
                    BuildRequestMessage.Mode.BUILD,
                    BlockPos.ZERO).sendToServer();
        } else if (label.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.cancelrepair")) {
            new BuildRequestMessage(building,
                    BuildRequestMessage.Mode.REPAIR,
                    BlockPos.ZERO).sendToServer();
        } else if (label.equalsIgnoreCase("com.minecolonies.coremod.gui.workerhuts.canceldeconstruction")) {
            new BuildRequestMessage(building,
                    BuildRequestMessage.Mode.REMOVE,
                    BlockPos.ZERO).sendToServer();
        } else if (building instanceof BuildingGeneratorView generator && generator.getBuildingLevel() == 0) {
            // An unbuilt generator chooses its type first; the chooser sends the build request.
            new WindowFirstBuildGenerator(generator).open();
        } else {
            // Any other view, or a generator above level 0, gets a fresh gated dialog.
            new WindowBuildResearchGated(building.getColony(), building).open();
        }
    }
}
