/*
 * Tests the items that huts supply and produce: they come from the loaded supplier definition
 * files, depend on each hut's level, and feed the workshop's recipe graph. Each test makes its own
 * unowned colony in a separate slot and places huts relative to its centre. Supplied items are
 * checked both on each hut and through the `EmpireApi` union for the whole colony. One test also
 * adds milling recipes to the world and lets the workshop resolve its graph on a server tick.
 */
package com.mivetix.colonyworks.supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingWorkshop;
import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Supplied and produced items of huts come from the loaded definition files and feed the recipe graph (band 9). */
@ExtendWith(InHost.class)
class SupplierDefinitionsTest {

    /**
     * Used as the guard key in `addRecipe` and as the base for the sibling recipe ids made with
     * `withPath`.
     */
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "milling/cobblestone_casing");

    private static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    /**
     * Slots sit 600 blocks apart from x 90000, so slot 5 is at x 93000 and slot 6 at x 93600.
     */
    private static IColony colony(final int slot) {
        return IColonyManager.getInstance().createColony(level(), new BlockPos(90000 + 600 * slot, 64, 91000), null,
                "T9 supplier " + slot, "ColonyWorks");
    }

    /**
     * The unchecked cast returns whatever building type the caller assigns to.
     */
    @SuppressWarnings("unchecked")
    private static <B> B place(final IColony colony, final Block hut, final int dx) {
        final BlockPos pos = colony.getCenter().offset(dx, 0, 0);
        // Placing the hut block registers the building with the colony, which the lookup on the
        // next line then returns.
        level().setBlock(pos, hut.defaultBlockState(), Block.UPDATE_ALL);
        return (B) colony.getServerBuildingManager().getBuilding(pos);
    }

    @Test
    void suppliedAndProducedItemsComeFromTheDefinitionsAndFollowTheLevel() {
        final IColony colony = colony(5);
        final BuildingCobbleGenerator cobble = place(colony, ModBlocks.COBBLE_GENERATOR_HUT.get(), 3);
        final BuildingWorkshop workshop = place(colony, ModBlocks.WORKSHOP_HUT.get(), 30);
        // Before any level is set, neither hut adds anything to the colony's source items.
        assertEquals(Set.of(), EmpireApi.getSourceProvidedItems(colony), "unbuilt huts supply nothing");

        cobble.setBuildingLevel(1);
        workshop.setBuildingLevel(1);
        assertEquals(Set.of(Items.COBBLESTONE), cobble.getSuppliedItems());
        assertEquals(Set.of(AllItems.ANDESITE_ALLOY.get()), workshop.getSuppliedItems());
        // Level 2 keeps the level 1 alloy and adds the casing.
        workshop.setBuildingLevel(2);
        assertEquals(Set.of(AllItems.ANDESITE_ALLOY.get(), AllItems.ANDESITE_CASING.get()), workshop.getSuppliedItems());
        // The colony's source items are the union over both huts: the generator's cobblestone and
        // the workshop's two items.
        assertEquals(Set.of(Items.COBBLESTONE, AllItems.ANDESITE_ALLOY.get(), AllItems.ANDESITE_CASING.get()),
                EmpireApi.getSourceProvidedItems(colony));
    }

    @Test
    void aSupplierHutsItemsAreSourcesOfAWorkshopsRecipeGraph() {
        // Adds the milling recipes, or does nothing if they are already present from an earlier
        // run.
        addRecipe();
        final IColony colony = colony(6);
        // The generator sits 30 blocks from the centre and the workshop 3, so the millstone's area
        // never overlaps the generator.
        final BuildingCobbleGenerator cobble = place(colony, ModBlocks.COBBLE_GENERATOR_HUT.get(), 30);
        cobble.setBuildingLevel(1);
        final BuildingWorkshop workshop = place(colony, ModBlocks.WORKSHOP_HUT.get(), 3);
        final BlockPos hut = workshop.getPosition();
        // Corners reach 8 blocks out from the hut, 2 below and 6 above, so the millstone placed at
        // hut + (4, 1, 0) falls inside.
        workshop.setCorners(hut.offset(-8, -2, -8), hut.offset(8, 6, 8));
        workshop.setBuildingLevel(2);
        level().setBlock(hut.offset(4, 1, 0), AllBlocks.MILLSTONE.get().defaultBlockState(), Block.UPDATE_ALL);

        // One server tick builds the workshop's recipe graph from the millstone and the colony's
        // source items.
        workshop.serverTick(level(), false);
        assertTrue(workshop.getRecipeManager().isSource(Items.COBBLESTONE), "cobblestone from the generator feeds the casing");
        assertFalse(workshop.getRecipeManager().getInvalidItems().contains(AllItems.ANDESITE_CASING.get()));
        // The iron ingot and nugget recipes form a loop; the nugget must still count as valid
        // while the ingot is resolving.
        assertFalse(workshop.getRecipeManager().getInvalidItems().contains(AllItems.ANDESITE_ALLOY.get()),
                "the nugget, met while the ingot made from it resolves, still feeds the alloy");
        assertTrue(EmpireApi.getSourceProvidedItems(colony).contains(Items.COBBLESTONE));
    }

    @Test
    void aMalformedItemOrTagInATierIsDroppedAndTheOtherEntriesStillResolve() {
        // src/test/resources/data/colonyworks_test/supplier_definitions/malformed_entries_hut.json
        final ResourceLocation hut = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "malformed_entries_hut");
        // Of the file's entries for tier 1, only cobblestone survives; the malformed item and tag
        // entries are dropped.
        assertEquals(Set.of(Items.COBBLESTONE), SupplierDefinitions.suppliedBy(hut, 1));
    }

    /**
     * Milling recipes in the world's recipes, as a datapack would add them: cobblestone → andesite casing, and iron ingot
     * + iron nugget → andesite alloy, the ingot milled from nuggets (tried first, by id) or from cobblestone and nuggets
     * from the ingot.
     */
    private static void addRecipe() {
        // Returns early if the casing recipe is already loaded, so the recipes are never added
        // twice.
        if (level().getRecipeManager().byKey(RECIPE).isPresent()) {
            return;
        }
        // The existing recipes are copied and kept, because `replaceRecipes` swaps in the whole
        // list.
        final List<RecipeHolder<?>> all = new ArrayList<>(level().getRecipeManager().getRecipes());
        all.add(milling(RECIPE, AllItems.ANDESITE_CASING.get(), Items.COBBLESTONE));
        // `withPath` keeps the "colonyworks_test" namespace and changes only the path.
        all.add(milling(RECIPE.withPath("milling/andesite_alloy"), AllItems.ANDESITE_ALLOY.get(), Items.IRON_INGOT, Items.IRON_NUGGET));
        all.add(milling(RECIPE.withPath("milling/iron_ingot"), Items.IRON_INGOT, Items.IRON_NUGGET));
        all.add(milling(RECIPE.withPath("milling/iron_ingot_from_cobblestone"), Items.IRON_INGOT, Items.COBBLESTONE));
        all.add(milling(RECIPE.withPath("milling/iron_nugget"), Items.IRON_NUGGET, Items.IRON_INGOT));
        level().getRecipeManager().replaceRecipes(all);
    }

    /**
     * Builds one milling recipe: one Ingredient for each input item, in order, and a single output
     * with chance 1 and no heat condition.
     */
    private static RecipeHolder<?> milling(final ResourceLocation id, final Item output, final Item... inputs) {
        final NonNullList<Ingredient> ingredients = NonNullList.create();
        for (final Item input : inputs) {
            ingredients.add(Ingredient.of(input));
        }
        return new RecipeHolder<>(id, new ProcessingRecipe<>(AllRecipeTypes.MILLING.getType(), ingredients, List.of(),
                List.of(new ProcessingOutput(new ItemStack(output), 1f)), 100, HeatCondition.NONE));
    }
}
