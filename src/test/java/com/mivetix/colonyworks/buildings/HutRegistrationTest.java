/*
 * Checks that every hut block in the colonyworks namespace is wired into the host. The first test
 * places each hut in one colony and checks several things per hut. These are its building entry,
 * its registration in MineColonies.BUILDINGS, the shared block entity type, a registered item and
 * a blueprint path mapping. The second test places each worker hut and assigns a new citizen. It
 * then checks that the job is the mod's own, is registered, has a worker AI, and reuses the
 * deliveryman sound set. Each assertion message carries the hut's blueprint name or job, so a
 * failure names the hut at fault.
 */
package com.mivetix.colonyworks.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.compatibility.newstruct.BlueprintMapping;
import com.minecolonies.api.creativetab.ModCreativeTabs;
import com.minecolonies.api.sounds.ModSoundEvents;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The huts and their workers are registered: each hut placed in a colony makes its building, whose worker gets the mod's job. */
@ExtendWith(InHost.class)
class HutRegistrationTest {

    /**
     * Collects registered blocks that are huts and whose registry key is in the colonyworks
     * namespace; the order follows the block registry.
     */
    private static List<AbstractBlockHut<?>> huts() {
        return BuiltInRegistries.BLOCK.stream().filter(b -> b instanceof AbstractBlockHut<?>)
                .filter(b -> BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("colonyworks"))
                .<AbstractBlockHut<?>>map(b -> (AbstractBlockHut<?>) b).toList();
    }

    @Test
    void eachHutPlacedInAColonyMakesItsBuilding() {
        InHost.host();
        final Colony colony = Fixture.colony(0, Fixture.player("t1-huts"));
        final List<AbstractBlockHut<?>> huts = huts();
        // The hut count is fixed here, so adding or removing a hut needs this number changed.
        assertEquals(15, huts.size());
        int dx = 0;
        for (final AbstractBlockHut<?> hut : huts) {
            final String name = hut.getBlueprintName();
            // dx grows by 3 before each use, so huts land at 3, 6, …, 45 blocks east for the 15
            // huts.
            final AbstractBuilding building = Fixture.place(colony, hut, dx += 3);
            assertNotNull(building, name);
            assertSame(hut.getBuildingEntry(), building.getBuildingType(), name);
            // Compared by identity, so only the exact registered entry object counts.
            assertTrue(MineColonies.BUILDINGS.stream().anyMatch(e -> e == hut.getBuildingEntry()), name);
            assertTrue(MinecoloniesTileEntities.BUILDING.get().isValid(hut.defaultBlockState()), name);
            assertTrue(BlockItem.BY_BLOCK.get(hut) instanceof BlockItem item && BuiltInRegistries.ITEM.getKey(item) != null, name);
            final String path = BlueprintMapping.getPathMapping(":" + name);
            // For ":workshop_hut" the mapping must be a path ending in "/workshop_hut", such as
            // "alloy/workshop_hut", or the bare name itself.
            assertTrue(path != null && (path.endsWith("/" + name) || path.equals(name)), name + " -> " + path);
        }
        assertEquals("alloy/workshop_hut", BlueprintMapping.getPathMapping(":workshop_hut"));
        assertTrue(ModCreativeTabs.HUTS.get().getDisplayItems().stream()
                .anyMatch(s -> s.getItem() == BlockItem.BY_BLOCK.get(ModBlocks.WORKSHOP_HUT.get())));
    }

    @Test
    void workerHutsGiveTheirCitizenTheModsJobWithAiAndSounds() {
        InHost.host();
        final Colony colony = Fixture.colony(1, Fixture.player("t1-jobs"));
        // Ten worker huts mapped to the job path expected under the colonyworks namespace.
        final Map<Block, String> jobs = Map.ofEntries(
                Map.entry(ModBlocks.WORKSHOP_HUT.get(), "operator"),
                Map.entry(ModBlocks.FACTORY_HUT.get(), "engineer"),
                Map.entry(ModBlocks.LAVA_SOURCE_HUT.get(), "fluid_engineer"),
                Map.entry(ModBlocks.COBBLE_GENERATOR_HUT.get(), "cobble_operator"),
                Map.entry(ModBlocks.VERIDIUM_SOURCE_HUT.get(), "stone_compactor"),
                Map.entry(ModBlocks.BRASS_FOUNDRY_HUT.get(), "foundry_operator"),
                Map.entry(ModBlocks.LOCOMOTIVE_WORKS_HUT.get(), "locomotive_operator"),
                Map.entry(ModBlocks.REAGENT_WORKS_HUT.get(), "reagent_operator"),
                Map.entry(ModBlocks.POWER_PLANT_HUT.get(), "stoker"),
                Map.entry(ModBlocks.STOCK_KEEPER_HUT.get(), "stock_keeper"));
        // The deliveryman sound set; each mod job is expected to map to this very object.
        final Object fallback = ModSoundEvents.CITIZEN_SOUND_EVENTS.get("deliveryman");
        int dx = 0;
        // Map.ofEntries has no fixed iteration order, so which hut lands at which offset can
        // differ between runs, but offsets stay unique.
        for (final Map.Entry<Block, String> e : jobs.entrySet()) {
            final AbstractBuilding building = Fixture.place(colony, e.getKey(), dx += 3);
            final WorkerBuildingModule worker = building.getFirstModuleOccurance(WorkerBuildingModule.class);
            final CitizenData citizen = colony.getCitizenManager().createAndRegisterCivilianData();
            // assignCitizen must succeed, which means the building has a WorkerBuildingModule with
            // a free slot.
            assertTrue(worker.assignCitizen(citizen), e.getValue());
            final AbstractJob<?, ?> job = (AbstractJob<?, ?>) citizen.getJob();
            // The job's registry key must read "colonyworks:" plus the expected job name, for
            // example "colonyworks:stoker".
            assertEquals("colonyworks:" + e.getValue(), job.getJobRegistryEntry().getKey().toString());
            assertTrue(MineColonies.JOBS.stream().anyMatch(j -> j == job.getJobRegistryEntry()), e.getValue());
            assertNotNull(job.getWorkerAI(), e.getValue());
            assertSame(fallback, ModSoundEvents.CITIZEN_SOUND_EVENTS.get(e.getValue()), e.getValue());
        }
    }
}
