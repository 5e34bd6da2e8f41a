/*
 * Checks milestone firing at three points: a direct fire for one player, fires driven by colony
 * research as ticks pass, and pit-production fires counted once until the server's stopping and
 * stopped events reset session state. Players and colonies come from EmpireWorld, and fires are
 * counted by identity of the registered listener in the trigger's matches.
 */
package com.mivetix.colonyworks.empire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.research.ResearchManager;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The milestone trigger and its fire points: per player (completing its advancement), research poller, and the clean-up when the server stops. */
@ExtendWith(InHost.class)
class MilestonesTest {

    @Test
    void milestoneCompletesOnlyThatPlayersAdvancementForIt() {
        final ServerPlayer player = EmpireWorld.player("t6_achiever", 66000, 1000);
        // A second player at the same spot shows that firing is per player, not per place.
        final ServerPlayer other = EmpireWorld.player("t6_bystander", 66000, 1000);
        try {
            final ServerAdvancementManager advancements = InHost.host().server().getAdvancements();
            // Each milestone id doubles as the path of an advancement in the colonyworks
            // namespace.
            final AdvancementHolder taught = advancements.get(ResourceLocation.fromNamespaceAndPath("colonyworks", Milestones.RECIPE_TAUGHT));
            final AdvancementHolder smoke = advancements.get(ResourceLocation.fromNamespaceAndPath("colonyworks", Milestones.SMOKE));
            // Fires for player only: its taught advancement completes, an unrelated one stays
            // open, and the bystander's stays open.
            Milestones.fire(player, Milestones.RECIPE_TAUGHT);
            assertTrue(player.getAdvancements().getOrStartProgress(taught).isDone());
            assertFalse(player.getAdvancements().getOrStartProgress(smoke).isDone());
            assertFalse(other.getAdvancements().getOrStartProgress(taught).isDone());
        } finally {
            EmpireWorld.leave(player);
            EmpireWorld.leave(other);
        }
    }

    @Test
    void mechanizationResearchFiresStartedThenCapstone() {
        final ServerPlayer owner = EmpireWorld.player("t6_scholar", 66500, 1000);
        try {
            final IColony colony = EmpireWorld.found(owner, new BlockPos(66500, 64, 1000));
            // Listeners are added after founding, so only research-driven fires are counted.
            final var started = EmpireWorld.listen(owner, Milestones.RESEARCH_STARTED);
            final var capstone = EmpireWorld.listen(owner, Milestones.RESEARCH_CAPSTONE);
            final ResearchManager.LocalResearchTree tree = (ResearchManager.LocalResearchTree) colony.getResearchManager().getResearchTree();
            // 100 ticks with no research completed give the research poller its chance and must
            // produce no started fire.
            InHost.tick(100);
            assertEquals(0, EmpireWorld.fires(started));

            // Completing the first mechanization research fires started; the assertion allows
            // further fires on later polls, while capstone stays at zero until the final research
            // is complete.
            tree.complete(ResourceLocation.fromNamespaceAndPath("colonyworks", "mechanization/basic_mechanics"));
            InHost.tick(100);
            assertTrue(EmpireWorld.fires(started) >= 1);
            assertEquals(0, EmpireWorld.fires(capstone));

            tree.complete(ResourceLocation.fromNamespaceAndPath("colonyworks", "mechanization/industrial_mastery"));
            InHost.tick(100);
            assertTrue(EmpireWorld.fires(capstone) >= 1);
        } finally {
            EmpireWorld.leave(owner);
        }
    }

    @Test
    void serverStoppingDropsSessionState() {
        final ServerPlayer owner = EmpireWorld.player("t6_keeper", 67000, 1000);
        try {
            final IColony colony = EmpireWorld.found(owner, new BlockPos(67000, 64, 1000));
            final IBuilding pit = colony.getServerBuildingManager().getBuilding(new BlockPos(67000, 64, 1000));
            assertNotNull(pit);
            final var pitFired = EmpireWorld.listen(owner, Milestones.PIT_FIRST_PRODUCTION);
            // Creates a delivery router for the colony so the stop events have session state to
            // drop.
            DeliveryRouterManager.getOrCreate(colony);
            // Observing the same pit twice fires the first-production milestone once.
            Milestones.observePitCompletion(pit);
            Milestones.observePitCompletion(pit);
            assertEquals(1, EmpireWorld.fires(pitFired));

            // Both stop events are posted in the order the server raises them.
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(InHost.host().server()));
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(InHost.host().server()));

            // The router registry no longer holds this colony's router after the stop.
            assertNull(DeliveryRouterManager.get(colony.getDimension().location(), colony.getID()));
            // The once-only record was cleared too, so observing the pit again fires a second
            // time.
            Milestones.observePitCompletion(pit);
            assertEquals(2, EmpireWorld.fires(pitFired));
        } finally {
            EmpireWorld.leave(owner);
        }
    }
}
