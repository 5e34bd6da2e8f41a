/*
 * Tests how a Power Plant keeps blaze burners fuelled. `plant` builds a level-1 plant with one
 * generator hut registered to it and a Create blaze burner inside the generator's area. The tests
 * add a rack or barrel of blaze rods, hire a worker and tick the host. They then read the burner's
 * `remainingBurnTime` and heat level and the generator's fuel log. A burner is filled to six
 * items' worth of fuel, whether by the Stoker carrying from a rack, patrolling a row, or by bulk
 * fueling from a barrel once researched.
 */
package com.mivetix.colonyworks.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.research.ResearchManager;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A Power Plant keeps its generators' blaze burners fuelled: by its Stoker from the racks, from barrels. */
@ExtendWith(InHost.class)
class PowerPlantTest {

    /** A level-1 plant at {@code at} with one level-1 generator whose burner sits at {@code at + (6,0,0)}. */
    private static BuildingPowerPlant plant(final BlockPos at) {
        final ServerLevel level = PowerSite.level();
        final IColony colony = PowerSite.colony(at);
        final BuildingPowerPlant plant = PowerSite.hut(colony, ModBlocks.POWER_PLANT_HUT.get(), at);
        // The plant's area, -3 to +9 in x, encloses the generator's area of +5 to +7, which holds
        // the burner at +6,0,0.
        plant.setCorners(at.offset(-3, -1, -3), at.offset(9, 3, 3));
        plant.onUpgradeComplete(null, 1);
        final BlockPos genPos = at.offset(6, 0, 2);
        final BuildingGenerator gen = PowerSite.hut(colony, ModBlocks.GENERATOR_HUT.get(), genPos);
        gen.setCorners(at.offset(5, 0, 0), at.offset(7, 2, 2));
        gen.onUpgradeComplete(null, 1);
        // Registers the generator hut block with the plant, which is what lets `resolveGenerator`
        // and `resolveGeneratorForBurner` find it later.
        plant.registerBlockPosition(level.getBlockState(genPos), genPos, level);
        level.setBlock(at.offset(6, 0, 0), AllBlocks.BLAZE_BURNER.get().defaultBlockState(), 3);
        return plant;
    }

    private static IItemHandler handler(final BlockPos pos) {
        return PowerSite.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    private static int burnTime(final BlockPos burner) {
        // Assumes a blaze burner block entity stands at the position. Any other block fails the
        // cast or returns null.
        return ((BlazeBurnerBlockEntity) PowerSite.level().getBlockEntity(burner)).remainingBurnTime;
    }

    @Test
    void stokerCarriesFuelFromRackToHungryBurner() {
        final ServerLevel level = PowerSite.level();
        final BlockPos at = new BlockPos(46000, 64, 44000);
        final BuildingPowerPlant plant = plant(at);
        final BlockPos rack = at.offset(-2, 0, 0);
        final BlockPos burner = at.offset(6, 0, 0);
        level.setBlock(rack, MineColonies.RACK.get().defaultBlockState(), 3);
        handler(rack).insertItem(0, new ItemStack(Items.BLAZE_ROD, 20), false);
        PowerSite.hire(plant);

        InHost.tick(300);
        // The rack started with 20 rods in slot 0, so what is missing there is what the Stoker
        // carried off.
        final int fed = 20 - handler(rack).getStackInSlot(0).getCount();
        assertEquals(6, fed);
        // Six items at `FUEL_TICKS_PER_ITEM` each: the burner takes six and no more, and none has
        // burned off by the time of the check.
        assertEquals(6 * BlazeBurnerBlockEntity.FUEL_TICKS_PER_ITEM, burnTime(burner));
        assertEquals(BlazeBurnerBlock.HeatLevel.KINDLED, BlazeBurnerBlock.getHeatLevelOf(level.getBlockState(burner)));
        assertEquals(6, plant.resolveGeneratorForBurner(burner).getLog().getFuelDelivered());
    }

    /**
     * One load feeds a row of six hungry burners, the Stoker patrolling on from burner to burner. The
     * stand-in walk arrives at once, so each follow-on leg takes two calls; its stuck watchdog must
     * start afresh, or the fifth follow-on leg counts as ten calls without progress and aborts.
     */
    @Test
    void stokerPatrolsOnAlongARowOfHungryBurners() {
        final ServerLevel level = PowerSite.level();
        final BlockPos at = new BlockPos(48000, 64, 44000);
        final BuildingPowerPlant plant = plant(at);
        // Widens the generator's area to +22 in x so the extra burners placed below count as its
        // burners.
        plant.resolveGenerator(at.offset(6, 0, 2)).setCorners(at.offset(5, 0, 0), at.offset(22, 2, 2));
        // Burners at +9, +12, +15, +18 and +21 join the one at +6, making the row of six checked
        // below.
        for (int x = 9; x <= 21; x += 3) {
            level.setBlock(at.offset(x, 0, 0), AllBlocks.BLAZE_BURNER.get().defaultBlockState(), 3);
        }
        final BlockPos rack = at.offset(-2, 0, 0);
        level.setBlock(rack, MineColonies.RACK.get().defaultBlockState(), 3);
        handler(rack).insertItem(0, new ItemStack(Items.BLAZE_ROD, 40), false);
        final CitizenData stoker = PowerSite.hire(plant);

        InHost.tick(500);
        for (int x = 6; x <= 21; x += 3) {
            assertEquals(6 * BlazeBurnerBlockEntity.FUEL_TICKS_PER_ITEM, burnTime(at.offset(x, 0, 0)), "burner at +" + x);
        }
        // Six burners times six rods is 36, leaving 4 of the 40 rods on the rack.
        assertEquals(4, handler(rack).getStackInSlot(0).getCount());
        // An empty interaction list means the patrol finished without raising a stuck alert.
        assertTrue(stoker.getInteractions().isEmpty(), "no stuck alert");
    }

    @Test
    void bulkFuelingFeedsBurnerFromBarrelOnlyWhenResearched() {
        final ServerLevel level = PowerSite.level();
        final BlockPos at = new BlockPos(47000, 64, 44000);
        final BuildingPowerPlant plant = plant(at);
        final BlockPos burner = at.offset(6, 0, 0);
        final BlockPos barrel = at.offset(7, 0, 1);
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
        handler(barrel).insertItem(0, new ItemStack(Items.BLAZE_ROD, 10), false);
        PowerSite.hire(plant);

        // There is no rack and no research yet, so after 100 ticks the barrel beside the burner
        // has fed nothing.
        InHost.tick(100);
        assertEquals(0, burnTime(burner));
        ((ResearchManager) plant.getColony().getResearchManager()).getResearchEffects()
                .applyEffect(ResearchEffects.BULK_FUELING, 1.0);
        // With `BULK_FUELING` applied at 1.0 just above, 40 ticks should move one or two rods from
        // the barrel straight into the burner.
        InHost.tick(40);
        final int fed = 10 - handler(barrel).getStackInSlot(0).getCount();
        assertTrue(fed >= 1 && fed <= 2, "one item per colony tick, fed " + fed);
        // Burn time equals exactly the rods taken from the barrel, so all fuel came from bulk
        // fueling.
        assertEquals(fed * BlazeBurnerBlockEntity.FUEL_TICKS_PER_ITEM, burnTime(burner));
        assertEquals(fed, plant.resolveGeneratorForBurner(burner).getLog().getFuelDelivered());
        // After 200 more ticks the burner holds the six-item cap and the barrel keeps 10 - 6 = 4
        // rods.
        InHost.tick(200);
        assertEquals(6 * BlazeBurnerBlockEntity.FUEL_TICKS_PER_ITEM, burnTime(burner), "a full burner takes no more");
        assertEquals(4, handler(barrel).getStackInSlot(0).getCount());
    }
}
