/*
 * Exercises hut placement as a player would do it, through Fixture.playerPlaces, so the hut
 * block's own check runs before the block is set. It also reads the chat keys each refusal sends.
 * It shows two limits. A third Factory is refused up front, while a second Power Plant is placed
 * but leaves only one building. count reads the server building manager directly, so it sees what
 * actually exists after placement.
 */
package com.mivetix.colonyworks.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.core.colony.Colony;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Hut placement rules: two Factories a colony, one Power Plant, socket-only huts, Wonders dark. */
@ExtendWith(InHost.class)
class PlacementRulesTest {

    private static long count(final Colony colony, final Class<?> type) {
        // Counts every building of the given class, subclasses included, currently held by the
        // colony's server building manager.
        return colony.getServerBuildingManager().getBuildings().values().stream().filter(type::isInstance).count();
    }

    @Test
    void refusedHutsTellThePlayerWhy() {
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-placer");
        final Colony colony = Fixture.colony(2, player);
        assertTrue(Fixture.playerPlaces(player, colony, ModBlocks.FACTORY_HUT.get(), 3));
        assertTrue(Fixture.playerPlaces(player, colony, ModBlocks.FACTORY_HUT.get(), 6));
        // The third Factory is refused by the hut block itself, so nothing is set and the count
        // stays at 2.
        assertFalse(Fixture.playerPlaces(player, colony, ModBlocks.FACTORY_HUT.get(), 9));
        assertEquals(2, count(colony, BuildingFactory.class));
        // One refusal has sent exactly one chat key so far.
        assertEquals(List.of("com.colonyworks.factory.cap"), Fixture.chatKeys(player));

        final List<Block> refused = List.of(ModBlocks.GENERATOR_HUT.get(), ModBlocks.MODULE_HUT.get(), ModBlocks.BRASS_FOUNDRY_HUT.get());
        // Starting at 12 places these huts at 15, 18 and 21, clear of the Factories at 3, 6 and 9.
        int dx = 12;
        for (final Block hut : refused) {
            assertFalse(Fixture.playerPlaces(player, colony, hut, dx += 3));
            // A refused hut leaves no building at its position.
            assertNull(colony.getServerBuildingManager().getBuilding(colony.getCenter().offset(dx, 0, 0)));
        }
        // Keys accumulate in order: the factory cap, two socket-only refusals, then the Brass
        // Foundry's dark-wonder key.
        assertEquals(List.of("com.colonyworks.factory.cap", "com.colonyworks.hut.generator_hut.socket_only",
                "com.colonyworks.hut.module_hut.socket_only", "com.colonyworks.wonder.dark"), Fixture.chatKeys(player));
    }

    @Test
    void aSecondPowerPlantRemovesItself() {
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-plant");
        final Colony colony = Fixture.colony(3, player);
        assertTrue(Fixture.playerPlaces(player, colony, ModBlocks.POWER_PLANT_HUT.get(), 3));
        // The second Power Plant passes the block check and is set, yet the colony still ends with
        // one Power Plant building.
        assertTrue(Fixture.playerPlaces(player, colony, ModBlocks.POWER_PLANT_HUT.get(), 6));
        assertEquals(1, count(colony, BuildingPowerPlant.class));
        // The surviving Power Plant is the first one, at 3 blocks east.
        assertTrue(colony.getServerBuildingManager().getBuilding(colony.getCenter().offset(3, 0, 0)) instanceof BuildingPowerPlant);
    }
}
