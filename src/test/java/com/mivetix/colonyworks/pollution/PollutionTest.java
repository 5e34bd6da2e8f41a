/*
 * Checks that data-defined pollution emitters lower the happiness of citizens whose homes are
 * near, raise an air quality complaint and grant the smoke milestone once, and that all of this
 * lapses when the emitter is moved out of reach. The emitter test runs the server for 200 ticks
 * after each change and reads exposure, happiness, interactions and matched trigger instances. Two
 * smaller tests check the loaded emission tiers, the registered happiness function and tier
 * validation, and the pure falloff, saturation and happiness factor math.
 */
package com.mivetix.colonyworks.pollution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.MilestoneTrigger;
import com.mivetix.colonyworks.advancements.ModCriterionTriggers;
import com.mivetix.colonyworks.colony.pollution.PollutionDefinitions;
import com.mivetix.colonyworks.colony.pollution.PollutionManager;
import com.mivetix.colonyworks.colony.pollution.PollutionMath;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.entity.citizen.happiness.HappinessRegistry;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.minecolonies.core.colony.managers.CitizenManager;
import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Colony air pollution from data-defined emitters lowers nearby citizens' happiness, complains and fires smoke once. */
@ExtendWith(InHost.class)
class PollutionTest {

    /**
     * Compared with each StandardInteraction's validator to find the air quality complaint.
     */
    private static final Component AIR_QUALITY = Component.translatable("com.colonyworks.interaction.air_quality");

    /**
     * Places a power plant hut and finishes its level 1 upgrade, so the plant emits at level 1.
     */
    private static AbstractBuilding powerPlant(final IColony colony, final BlockPos pos) {
        final ServerLevel level = InHost.host().server().overworld();
        level.setBlock(pos, ModBlocks.POWER_PLANT_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final AbstractBuilding plant = (AbstractBuilding) colony.getServerBuildingManager().getBuilding(pos);
        plant.onUpgradeComplete(null, 1);
        return plant;
    }

    private static boolean complains(final CitizenData citizen) {
        // True if any interaction is a StandardInteraction whose validator equals the air quality
        // component.
        return citizen.getInteractions().stream().anyMatch(i -> i instanceof StandardInteraction s && AIR_QUALITY.equals(s.getValidator()));
    }

    @Test
    void emitterNearHomeLowersHappinessComplainsAndLapsesWhenMovedAway() {
        final ServerLevel level = InHost.host().server().overworld();
        final ServerPlayer owner = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "smoker"));
        // Adds the owner to the server's player list; it is removed again at the end of the test.
        level.getServer().getPlayerList().placeNewPlayer(owner);
        final MilestoneTrigger.TriggerInstance smoke = new MilestoneTrigger.TriggerInstance(Optional.empty(), "smoke");
        // Listens for the smoke milestone with no player condition; getMatched shows how often it
        // fired.
        ModCriterionTriggers.MILESTONE.get().addListener(smoke);
        final BlockPos center = new BlockPos(85000, 64, 800);
        final IColony colony = IColonyManager.getInstance().createColony(level, center, owner, "smog", "default");
        // The home is a cobble generator hut 8 blocks east of where the plant goes.
        final BlockPos home = center.offset(8, 0, 0);
        level.setBlock(home, ModBlocks.COBBLE_GENERATOR_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final CitizenData citizen = ((CitizenManager) colony.getCitizenManager()).createAndRegisterCivilianData();
        citizen.setHomeBuilding(colony.getServerBuildingManager().getBuilding(home));
        final AbstractBuilding plant = powerPlant(colony, center);

        InHost.tick(200);
        // 8 blocks from a level-1 plant: contribution 0.75, exposure 0.75^1.5 ≈ 0.65 (past the 0.5 threshold).
        assertEquals(Math.pow(0.75, 1.5), PollutionManager.exposureFor(citizen), 1e-9);
        assertTrue(citizen.getCitizenHappinessHandler().getHappiness(colony, citizen) < 5.0);
        assertTrue(complains(citizen));
        // Exactly one smoke match after the first 200 ticks.
        assertEquals(1, ModCriterionTriggers.MILESTONE.get().getMatched().stream().filter(m -> m == smoke).count());

        // The plant is taken down and rebuilt 40 blocks from the home, out of reach.
        plant.destroy();
        level.setBlock(center, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // 48 east of the center is 40 blocks from the home at center plus 8.
        powerPlant(colony, center.offset(48, 0, 0));
        InHost.tick(200);
        // Out of reach, exposure is zero, happiness is back to 5.0 and the complaint is gone.
        assertEquals(0, PollutionManager.exposureFor(citizen));
        assertEquals(5.0, citizen.getCitizenHappinessHandler().getHappiness(colony, citizen), 1e-9);
        assertTrue(!complains(citizen));
        // Still one match: the milestone did not fire a second time.
        assertEquals(1, ModCriterionTriggers.MILESTONE.get().getMatched().stream().filter(m -> m == smoke).count());
        level.getServer().getPlayerList().remove(owner);
    }

    @Test
    void definitionsLoadFromDataAndHappinessFunctionIsRegistered() {
        // Starts the host so data-defined tiers and the happiness registry are loaded.
        InHost.host();
        final ResourceLocation factory = ResourceLocation.fromNamespaceAndPath("colonyworks", "factory_hut");
        // factory_hut emits nothing at level 0, 1.0 at level 2 and 1.6 at level 5.
        assertEquals(0.0, PollutionDefinitions.emissionFor(factory, 0));
        assertEquals(1.0, PollutionDefinitions.emissionFor(factory, 2));
        assertEquals(1.6, PollutionDefinitions.emissionFor(factory, 5));
        assertTrue(!PollutionDefinitions.isEmitter(ResourceLocation.fromNamespaceAndPath("colonyworks", "workshop_hut")));
        assertNotNull(HappinessRegistry.getFunction(ResourceLocation.fromNamespaceAndPath("colonyworks", "pollution")));
        // A tier with negative emission is rejected while parsing.
        assertThrows(IllegalArgumentException.class, () -> PollutionDefinitions.parseTiers(
                com.google.gson.JsonParser.parseString("{\"tiers\":[{\"min_level\":1,\"emission\":-1}]}").getAsJsonObject()));
    }

    @Test
    void exposureFallsOffWithDistanceAndSaturates() {
        // Unit emission gives nothing at REACH and half at 16 blocks, and a negative emission
        // gives nothing even at distance 0.
        assertEquals(0.0, PollutionMath.contribution(1.0, PollutionMath.REACH));
        assertEquals(0.0, PollutionMath.contribution(-1.0, 0));
        assertEquals(0.5, PollutionMath.contribution(1.0, 16), 1e-9);
        // Exposure raises the contribution to the power 1.5 (0.5 gives about 0.354) and is capped
        // at 1.0, as 3.0 shows.
        assertEquals(Math.pow(0.5, 1.5), PollutionMath.exposure(0.5), 1e-9);
        assertEquals(1.0, PollutionMath.exposure(3.0));
        // The happiness factor is 1.0 with no exposure, 0.7 at 0.5, and is down to MIN_FACTOR by
        // 2.0.
        assertEquals(1.0, PollutionMath.factor(0));
        assertEquals(0.7, PollutionMath.factor(0.5), 1e-9);
        assertEquals(PollutionMath.MIN_FACTOR, PollutionMath.factor(2.0), 1e-9);
    }
}
