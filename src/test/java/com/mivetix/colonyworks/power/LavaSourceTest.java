/*
 * Builds a level-1 Lava Source hut whose area runs from -4 to +4 in x and z and -3 to +3 in y
 * around the hut block. It places a marker and an existing lava source inside that area and a
 * second marker outside it, then hires a worker. The test expects the marker to turn to lava, the
 * source to be refilled after it is drained, and the outside marker to be left alone.
 */
package com.mivetix.colonyworks.power;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A Lava Source hut worked by a Fluid Engineer keeps its pit full of lava. */
@ExtendWith(InHost.class)
class LavaSourceTest {

    @Test
    void fluidEngineerTurnsMarkerAndDrainedSourceIntoLava() {
        final ServerLevel level = PowerSite.level();
        final BlockPos hutPos = new BlockPos(44000, 64, 44000);
        final IColony colony = PowerSite.colony(hutPos);
        final BuildingLavaSource hut = PowerSite.hut(colony, ModBlocks.LAVA_SOURCE_HUT.get(), hutPos);
        // The outside marker at +6 in x lies past this +4 edge, so it must not be filled.
        hut.setCorners(hutPos.offset(-4, -3, -4), hutPos.offset(4, 3, 4));
        hut.onUpgradeComplete(null, 1);
        final BlockPos marker = hutPos.offset(2, -2, 1);
        final BlockPos source = hutPos.offset(-3, -2, -1);
        final BlockPos outside = hutPos.offset(6, -2, 0);
        level.setBlock(marker, ModBlocks.LAVA_SOURCE_MARKER.get().defaultBlockState(), 3);
        level.setBlock(source, Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(outside, ModBlocks.LAVA_SOURCE_MARKER.get().defaultBlockState(), 3);
        PowerSite.hire(hut);

        InHost.tick(25);
        assertEquals(Blocks.LAVA, level.getBlockState(marker).getBlock());
        // Draining the source to air after the first 25 ticks tests refilling separately from the
        // marker.
        level.setBlock(source, Blocks.AIR.defaultBlockState(), 3);
        InHost.tick(25);
        assertEquals(Blocks.LAVA, level.getBlockState(source).getBlock());
        assertEquals(ModBlocks.LAVA_SOURCE_MARKER.get(), level.getBlockState(outside).getBlock());
    }
}
