/*
 * Drives the real hut windows with the build button on a generator hut. clickBuild opens the hut's
 * main window, clicks build and returns whatever window is now on top. While the hut is unbuilt
 * that window is the type chooser, and confirming a type sends the choice and the build. Once the
 * hut is at level 1, build opens the research-gated dialog instead. Windows this test opens are
 * closed at the end, so the shared window stack is left as it was found.
 */
package com.mivetix.colonyworks.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.Colony;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.client.gui.BuildingGeneratorMainWindow;
import com.mivetix.colonyworks.client.gui.WindowBuildResearchGated;
import com.mivetix.colonyworks.client.gui.WindowFirstBuildGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.views.BuildingGeneratorView;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Build on a generator hut: the type chooser while unbuilt, the research-gated dialog once built. */
@ExtendWith(InHost.class)
class GeneratorChooserTest {

    private static BOWindow clickBuild(final BuildingGeneratorView view) {
        final BOWindow hut = view.getWindow();
        assertInstanceOf(BuildingGeneratorMainWindow.class, hut);
        hut.open();
        // click returns true only when the pane handled the click; a false result here fails at
        // once.
        assertTrue(hut.click("build"));
        return BOWindow.getTopWindow();
    }

    @Test
    void buildOnAnUnbuiltGeneratorChoosesItsTypeThenBuilds() {
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-chooser");
        final Colony colony = Fixture.colony(7, player);
        final BuildingGenerator generator = Fixture.place(colony, ModBlocks.GENERATOR_HUT.get(), 3);
        // Snapshot of the windows already open, so the cleanup at the end closes only windows this
        // test opened.
        final List<BOWindow> before = BOWindow.getOpenWindows();

        final BOWindow chooser = clickBuild(Fixture.view(generator, player));
        assertInstanceOf(WindowFirstBuildGenerator.class, chooser);
        // With no type selected, confirm does nothing and reports false.
        assertFalse(chooser.click("confirm"), "confirm waits for a type");
        final ScrollingList types = chooser.findPaneOfTypeByID("types", ScrollingList.class);
        // Clicks the select button of the list's second row. The type this row selects is checked
        // as WINDMILL below.
        assertTrue(types.getChildren().get(1).findPaneOfTypeByID("select", Button.class).click());
        assertTrue(chooser.click("confirm"));
        assertEquals(BuildingGenerator.GeneratorType.WINDMILL, generator.getType());
        assertEquals(WorkOrderType.BUILD, generator.getPendingWorkOrder());
        // Confirming closes the chooser and returns to the hut's main window, with type and BUILD
        // order already set on the server.
        assertFalse(chooser.isOpen());
        assertInstanceOf(BuildingGeneratorMainWindow.class, BOWindow.getTopWindow());

        // Now at level 1, so a fresh view and a new build click open the research-gated dialog
        // rather than the chooser.
        generator.onUpgradeComplete(null, 1);
        final BOWindow dialog = clickBuild(Fixture.view(generator, player));
        assertInstanceOf(WindowBuildResearchGated.class, dialog);
        // Closes every window opened since the snapshot, including both main windows and the
        // dialog.
        BOWindow.getOpenWindows().stream().filter(w -> !before.contains(w)).forEach(BOWindow::close);
    }
}
