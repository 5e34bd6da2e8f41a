/*
 * Checks that module tabs built from synced hut views open with the expected panes and that their
 * buttons change the server buildings. Each test makes a HutScreen in its own slot, places huts
 * along the colony's east axis, prepares the server building and then opens the tab through
 * HutScreen.view, which syncs module data into a fresh view. Server state is read back from the
 * buildings directly, through getAssignedRecipeIds or a private flag read by reflection. The
 * recipe test first adds a milling recipe to both the server and the client recipe managers so the
 * tab can validate and teach it.
 */
package com.mivetix.colonyworks.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.structurize.client.gui.WindowSelectRes;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.colony.buildings.BuildingWorkshop;
import com.mivetix.colonyworks.colony.buildings.moduleviews.FactoryModulesModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.GeneratorLogModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.PowerPlantGeneratorsModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RecipeConfigModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RigMachinesModuleView;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Module tabs open from their hut views, and their buttons (teach, forget, re-scan) reach the server's buildings. */
@ExtendWith(InHost.class)
class ModuleTabsTest {

    /**
     * Id of the test milling recipe added by addRecipe; teaching the spider eye to coarse dirt
     * pair is expected to assign this id to the module.
     */
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "milling/spider_eye_dirt");

    @Test
    void recipeTabTeachesAndForgetsARecipeOnTheServer() {
        // Slot 2 puts this colony's center at x 91200.
        final HutScreen screen = new HutScreen("t9-recipes", 2);
        // Added before the tab opens so the server and the client level both know the recipe.
        addRecipe();
        final BuildingModule module = screen.place(ModBlocks.MODULE_HUT.get(), 3);
        // The module is made a mill and given a finished level 1 upgrade before the view is synced
        // from it.
        module.setModuleType(BuildingModule.ModuleType.MILL);
        module.onUpgradeComplete(null, 1);

        final BOWindow tab = HutScreen.tab(screen.view(module), RecipeConfigModuleView.class);
        // addInput opens a resource picker on top; selecting one spider eye fills the input list.
        assertTrue(tab.click("addInput"));
        ((WindowSelectRes) BOWindow.getTopWindow()).select(new ItemStack(Items.SPIDER_EYE), 1);
        // setOutput opens another picker, here for one coarse dirt.
        assertTrue(tab.click("setOutput"));
        ((WindowSelectRes) BOWindow.getTopWindow()).select(new ItemStack(Items.COARSE_DIRT), 1);
        assertEquals(1, tab.findPaneOfTypeByID("inputs", ScrollingList.class).getListElementCount());
        // validate is expected to set the status pane to the valid key before teach is clicked.
        assertTrue(tab.click("validate"));
        assertEquals("com.colonyworks.gui.recipes.valid", HutScreen.key(tab.findPaneOfTypeByID("status", Text.class)));
        assertTrue(tab.click("teach"));
        // Teaching reached the server module, which now lists exactly the test recipe.
        assertEquals(List.of(RECIPE), module.getAssignedRecipeIds());

        // A second view, synced again from the server, shows the taught recipe in its list; row
        // 0's remove button then clears it on the server.
        final BOWindow again = HutScreen.tab(screen.view(module), RecipeConfigModuleView.class);
        final ScrollingList recipes = again.findPaneOfTypeByID("recipes", ScrollingList.class);
        assertEquals(1, recipes.getListElementCount());
        assertTrue(recipes.getChildren().get(0).findPaneOfTypeByID("remove", Button.class).click());
        assertEquals(List.of(), module.getAssignedRecipeIds());
        screen.closeWindows();
    }

    @Test
    void rigFactoryPowerPlantAndGeneratorLogTabsOpenAndRescanReachesTheServer() throws Exception {
        // Slot 3 puts this colony at x 91800, apart from the recipe test's colony.
        final HutScreen screen = new HutScreen("t9-tabs", 3);
        final BuildingWorkshop workshop = screen.place(ModBlocks.WORKSHOP_HUT.get(), 3);
        // Level 1 and one server tick let the workshop finish its rig scan, which sets the private
        // bootstrapped flag.
        workshop.setBuildingLevel(1);
        workshop.serverTick(HutScreen.level(), false);
        assertTrue(bootstrapped(workshop));
        final BOWindow rig = HutScreen.tab(screen.view(workshop), RigMachinesModuleView.class);
        assertEquals("com.colonyworks.gui.rig.machines.count", HutScreen.key(rig.findPaneOfTypeByID("status", Text.class)));
        // rescan sends a request that clears the flag on the server building; a second click on
        // the same window is expected to report false.
        assertTrue(rig.click("rescan"));
        assertFalse(bootstrapped(workshop), "the re-scan request reached the workshop");
        assertFalse(rig.click("rescan"), "sent once");

        // Huts go 3, 20, 40 and 60 blocks east so each has its own position; the factory is ticked
        // without a level being set and is still expected to finish its scan.
        final BuildingFactory factory = screen.place(ModBlocks.FACTORY_HUT.get(), 20);
        factory.serverTick(HutScreen.level(), false);
        assertTrue(bootstrapped(factory));
        // The modules tab should show a summary text and a modules list, and its rescan also
        // clears the factory's flag.
        final BOWindow modules = HutScreen.tab(screen.view(factory), FactoryModulesModuleView.class);
        assertEquals("com.colonyworks.gui.factory.modules.summary", HutScreen.key(modules.findPaneOfTypeByID("summary", Text.class)));
        assertNotNull(modules.findPaneOfTypeByID("modules", ScrollingList.class));
        assertTrue(modules.click("rescan"));
        assertFalse(bootstrapped(factory));

        final BuildingPowerPlant plant = screen.place(ModBlocks.POWER_PLANT_HUT.get(), 40);
        // Power plant and generator tabs are only checked for their panes' keys and lists; no
        // button is clicked.
        final BOWindow bays = HutScreen.tab(screen.view(plant), PowerPlantGeneratorsModuleView.class);
        assertEquals("com.colonyworks.gui.powerplant.bays", HutScreen.key(bays.findPaneOfTypeByID("bays", Text.class)));
        assertEquals("com.colonyworks.gui.powerplant.su", HutScreen.key(bays.findPaneOfTypeByID("su", Text.class)));
        assertNotNull(bays.findPaneOfTypeByID("generators", ScrollingList.class));

        final BuildingGenerator generator = screen.place(ModBlocks.GENERATOR_HUT.get(), 60);
        final BOWindow log = HutScreen.tab(screen.view(generator), GeneratorLogModuleView.class);
        assertEquals("com.colonyworks.gui.generatorlog.uptime", HutScreen.key(log.findPaneOfTypeByID("uptime", Text.class)));
        assertEquals("com.colonyworks.gui.generatorlog.fuel", HutScreen.key(log.findPaneOfTypeByID("fuel", Text.class)));
        assertEquals("com.colonyworks.gui.generatorlog.lastfed", HutScreen.key(log.findPaneOfTypeByID("lastfed", Text.class)));
        screen.closeWindows();
    }

    /** Whether the production building holds a finished rig scan (dropped by a re-scan request). */
    private static boolean bootstrapped(final AbstractSpecializedProductionBuilding building) throws ReflectiveOperationException {
        // Reads the private field declared on the base class; getDeclaredField throws
        // NoSuchFieldException if the field is renamed, failing the test.
        final Field field = AbstractSpecializedProductionBuilding.class.getDeclaredField("bootstrapped");
        field.setAccessible(true);
        return field.getBoolean(building);
    }

    /** A milling recipe spider eye → coarse dirt in the world's recipes, synced to the client's level as the game does. */
    private static void addRecipe() {
        final Level server = HutScreen.level();
        // Adds the recipe only when its id is missing, so a second call leaves the recipes
        // unchanged.
        if (server.getRecipeManager().byKey(RECIPE).isEmpty()) {
            // replaceRecipes takes the whole set, so the existing recipes are copied and the new
            // one appended.
            final List<RecipeHolder<?>> all = new ArrayList<>(server.getRecipeManager().getRecipes());
            // One spider eye ingredient (NonNullList.of takes the default value first), no fluids
            // and a single coarse dirt output with chance 1.
            all.add(new RecipeHolder<>(RECIPE, new ProcessingRecipe<>(AllRecipeTypes.MILLING.getType(),
                    NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.SPIDER_EYE)), List.of(),
                    List.of(new ProcessingOutput(new ItemStack(Items.COARSE_DIRT), 1f)), 100, HeatCondition.NONE)));
            server.getRecipeManager().replaceRecipes(all);
        }
        // A client level is created when none exists, because the client recipe manager is reached
        // through it.
        if (Minecraft.getInstance().level == null) {
            Minecraft.getInstance().level = new ClientLevel(Level.OVERWORLD);
        }
        // Copies the server's recipes onto the client level so client-side windows see the test
        // recipe.
        Minecraft.getInstance().level.getRecipeManager().replaceRecipes(new ArrayList<>(server.getRecipeManager().getRecipes()));
    }
}
