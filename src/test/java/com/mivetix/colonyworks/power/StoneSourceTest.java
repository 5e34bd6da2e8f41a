package com.mivetix.colonyworks.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingVeridiumSource;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A stone-source hut worked by a Stone Compactor plans the flattened rig from level 3 on (A7). */
@ExtendWith(InHost.class)
class StoneSourceTest {

    @Test
    void levelThreeHutPlansSixteenCobblestoneToOneVeridium() {
        final BlockPos hutPos = new BlockPos(45000, 64, 44000);
        final IColony colony = PowerSite.colony(hutPos);
        final BuildingVeridiumSource hut = PowerSite.hut(colony, ModBlocks.VERIDIUM_SOURCE_HUT.get(), hutPos);
        hut.setCorners(hutPos.offset(-3, -2, -3), hutPos.offset(3, 2, 3));
        hut.onUpgradeComplete(null, 2);
        PowerSite.hire(hut);
        final Item veridium = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "veridium"));
        assertNotEquals(Items.AIR, veridium);

        InHost.tick(25);
        final RecipeBom.RecipeNode below = hut.getRecipeManager().recipeFor(veridium);
        assertTrue(below == null || !below.machineBlockId().equals("colonyworks:flattened_rig"));

        hut.onUpgradeComplete(null, 3);
        InHost.tick(25);
        final RecipeBom.RecipeNode node = hut.getRecipeManager().recipeFor(veridium);
        assertNotNull(node);
        assertEquals("colonyworks:flattened_rig", node.machineBlockId());
        assertEquals(List.of(new RecipeBom.RecipeNode.IngredientSlot(List.of(Items.COBBLESTONE), 16)), node.ingredients());
        assertEquals(1.0, node.yieldPerCraft());
        assertTrue(hut.getProducibleItems().contains(veridium));
    }
}
