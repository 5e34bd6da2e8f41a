/*
 * Exercises the hut Build button from the client side: HutScreen places huts in a colony and
 * produces their views, and clicks on the opened windows are checked against the server buildings
 * they change. Research caps come from registering a hut's effect in the global tree and applying
 * a value to the colony's effect manager, which decides whether the next upgrade is greyed. The
 * module chooser lists only types with a blueprint, so rows are found by index in that filtered
 * enum order, and a selection must be confirmed before the server module takes its type.
 */
package com.mivetix.colonyworks.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.MinecoloniesAPIProxy;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.minecolonies.core.research.ResearchManager;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.client.gui.BuildingModuleMainWindow;
import com.mivetix.colonyworks.client.gui.WindowBuildResearchGated;
import com.mivetix.colonyworks.client.gui.WindowFirstBuildModule;
import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The hut Build button: the research-gated build dialog and the module type chooser, reaching the server's buildings. */
@ExtendWith(InHost.class)
class BuildDialogsTest {

    @Test
    void buildDialogIsGreyedPastTheResearchCapAndBuildsOnceResearched() {
        final HutScreen screen = new HutScreen("t9-gated", 0);
        // The lava source hut is brought to level 1 before the cap is applied, so the next Build
        // is an upgrade to level 2.
        final BuildingLavaSource hut = screen.place(ModBlocks.LAVA_SOURCE_HUT.get(), 3);
        hut.onUpgradeComplete(null, 1);
        // Looks up the hut's cap effect id, registers it in the global research tree and applies
        // value 1 to this colony.
        final ResourceLocation cap = screen.colony.getResearchManager().getResearchEffectIdFrom(ModBlocks.LAVA_SOURCE_HUT.get());
        ((CommonMinecoloniesAPIImpl.GlobalResearchTree) MinecoloniesAPIProxy.getInstance().getGlobalResearchTree()).addResearchEffect(cap);
        final ResearchManager.ResearchEffectManager effects =
                (ResearchManager.ResearchEffectManager) screen.colony.getResearchManager().getResearchEffects();
        effects.applyEffect(cap, 1);

        // With cap 1 and the hut at level 1, Build opens the gated dialog, whose build button
        // refuses the click and whose resources list is hidden.
        final BOWindow capped = HutScreen.clickBuild(screen.view(hut));
        assertInstanceOf(WindowBuildResearchGated.class, capped);
        assertFalse(capped.click("build"), "the upgrade past the cap is greyed out");
        assertFalse(capped.findPaneOfTypeByID("resources", ScrollingList.class).isVisible());

        // Raising the cap to 2 reopens the dialog with resources shown, and the click queues an
        // upgrade work order on the server hut.
        effects.applyEffect(cap, 2);
        final BOWindow open = HutScreen.clickBuild(screen.view(hut));
        assertTrue(open.findPaneOfTypeByID("resources", ScrollingList.class).isVisible());
        assertTrue(open.click("build"));
        assertEquals(WorkOrderType.UPGRADE, hut.getPendingWorkOrder());
        screen.closeWindows();
    }

    @Test
    void aBuiltModuleSlotsUpgradeIsGreyedPastTheResearchCap() {
        final HutScreen screen = new HutScreen("t9-module-gated", 5);
        final BuildingModule module = screen.place(ModBlocks.MODULE_HUT.get(), 3);
        // A module with a type, already built to level 1, gets the same gated dialog rather than
        // the chooser when its cap is 1.
        module.setModuleType(BuildingModule.ModuleType.MILL);
        module.onUpgradeComplete(null, 1);
        final ResourceLocation cap = screen.colony.getResearchManager().getResearchEffectIdFrom(ModBlocks.MODULE_HUT.get());
        ((CommonMinecoloniesAPIImpl.GlobalResearchTree) MinecoloniesAPIProxy.getInstance().getGlobalResearchTree()).addResearchEffect(cap);
        ((ResearchManager.ResearchEffectManager) screen.colony.getResearchManager().getResearchEffects()).applyEffect(cap, 1);

        final BOWindow dialog = HutScreen.clickBuild(screen.view(module));
        assertInstanceOf(WindowBuildResearchGated.class, dialog);
        assertFalse(dialog.click("build"), "the module's upgrade past the cap is greyed out");
        screen.closeWindows();
    }

    @Test
    void moduleChooserCommissionsTheChosenTypeOnTheServer() {
        final HutScreen screen = new HutScreen("t9-chooser", 1);
        final BuildingModule module = screen.place(ModBlocks.MODULE_HUT.get(), 3);
        final IBuildingView view = screen.view(module);
        // An unbuilt module hut's view already opens the module main window; Build from it opens
        // the type chooser.
        assertInstanceOf(BuildingModuleMainWindow.class, ((AbstractBuildingView) view).getWindow());
        final BOWindow chooser = HutScreen.clickBuild(view);
        assertInstanceOf(WindowFirstBuildModule.class, chooser);
        // Rows are located by position in this filtered enum order, so it must match the chooser's
        // own listing.
        final List<BuildingModule.ModuleType> listed = Arrays.stream(BuildingModule.ModuleType.values()).filter(BuildingModule::hasBlueprint).toList();
        final ScrollingList types = chooser.findPaneOfTypeByID("types", ScrollingList.class);
        assertEquals(listed.size(), types.getListElementCount());

        final Button saw = types.getChildren().get(listed.indexOf(BuildingModule.ModuleType.SAW)).findPaneOfTypeByID("select", Button.class);
        // In this colony SAW is locked by research, so its select button refuses the click, and
        // confirm refuses with nothing selected.
        assertFalse(saw.click(), "a type locked by research can't be chosen");
        assertFalse(chooser.click("confirm"));
        // Selecting MILL and confirming sets the server module's type, queues a build order,
        // closes the chooser and leaves the module main window on top.
        assertTrue(types.getChildren().get(listed.indexOf(BuildingModule.ModuleType.MILL)).findPaneOfTypeByID("select", Button.class).click());
        assertTrue(chooser.click("confirm"));
        assertEquals(BuildingModule.ModuleType.MILL, module.getModuleType());
        assertEquals(WorkOrderType.BUILD, module.getPendingWorkOrder());
        assertFalse(chooser.isOpen());
        assertInstanceOf(BuildingModuleMainWindow.class, BOWindow.getTopWindow());
        screen.closeWindows();
    }

    @Test
    void aTypeHeldByAnotherSlotIsGreyedButNotForItsOwnSlot() {
        final HutScreen screen = new HutScreen("t9-taken", 4);
        final BuildingModule holder = screen.place(ModBlocks.MODULE_HUT.get(), 3);
        // holder takes MILL directly on the server, without going through the chooser.
        holder.setModuleType(BuildingModule.ModuleType.MILL);
        final BuildingModule other = screen.place(ModBlocks.MODULE_HUT.get(), 6);
        final int mill = Arrays.stream(BuildingModule.ModuleType.values()).filter(BuildingModule::hasBlueprint).toList()
                .indexOf(BuildingModule.ModuleType.MILL);
        // holder's view is produced before the other chooser opens and is reused below for its own
        // chooser.
        final IBuildingView holderView = screen.view(holder);
        final BOWindow otherChooser = HutScreen.clickBuild(screen.view(other));
        // In the other slot's chooser the MILL row refuses selection because holder already has
        // that type.
        assertFalse(otherChooser.findPaneOfTypeByID("types", ScrollingList.class).getChildren().get(mill)
                .findPaneOfTypeByID("select", Button.class).click());
        final BOWindow ownChooser = HutScreen.clickBuild(holderView);
        // holder's own chooser still lets it select MILL, its current type.
        assertTrue(ownChooser.findPaneOfTypeByID("types", ScrollingList.class).getChildren().get(mill)
                .findPaneOfTypeByID("select", Button.class).click());
        screen.closeWindows();
    }
}
