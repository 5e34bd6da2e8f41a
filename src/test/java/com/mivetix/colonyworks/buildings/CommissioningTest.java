/*
 * Checks that client messages change hut state on the server in a hosted colony. Each test boots
 * the host, creates a player and a colony in its own slot, and places huts with Fixture. It then
 * sends SelectModuleTypeMessage, SelectGeneratorTypeMessage or BuildRequestMessage through a
 * Fixture client view. Afterwards it reads the building's type, its pending work order or the
 * player's chat keys. Assertions follow each send at once, so each message's effect must already
 * be visible when sendToServer returns.
 */
package com.mivetix.colonyworks.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.minecolonies.api.MinecoloniesAPIProxy;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;
import com.minecolonies.core.research.ResearchManager;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.network.messages.SelectGeneratorTypeMessage;
import com.mivetix.colonyworks.network.messages.SelectModuleTypeMessage;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.util.ResearchEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Commissioning and upgrading huts from the client: module type once per colony, generator blueprint, research cap. */
@ExtendWith(InHost.class)
class CommissioningTest {

    /**
     * Casts to the core effect manager so a test can grant research with applyEffect directly,
     * without completing any research.
     */
    private static ResearchManager.ResearchEffectManager research(final Colony colony) {
        return (ResearchManager.ResearchEffectManager) colony.getResearchManager().getResearchEffects();
    }

    /**
     * Sends a BUILD request for the hut behind the view. The outcome is read back from the
     * building's pending work order, which is a type when accepted and null when refused.
     */
    private static void build(final IBuildingView view) {
        new BuildRequestMessage(view, BuildRequestMessage.Mode.BUILD, BlockPos.ZERO).sendToServer();
    }

    @Test
    void aModuleTypeIsTakenOncePerColonyWhileUnbuilt() {
        // Every test calls this first, so the hosted server exists before any Fixture call touches
        // the overworld.
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-modules");
        // Slot 4 puts the centre at x 10000 + 600 * 4 = 12400. Each test uses a distinct slot, so
        // no two tests share a colony.
        final Colony colony = Fixture.colony(4, player);
        final BuildingModule first = Fixture.place(colony, ModBlocks.MODULE_HUT.get(), 3);
        final BuildingModule second = Fixture.place(colony, ModBlocks.MODULE_HUT.get(), 6);
        new SelectModuleTypeMessage(Fixture.view(first, player), "mill_module").sendToServer();
        assertEquals(BuildingModule.ModuleType.MILL, first.getModuleType());

        final IBuildingView secondView = Fixture.view(second, player);
        // The type is refused even though the first hut is still unbuilt: one unbuilt claim
        // already takes the type for the whole colony.
        new SelectModuleTypeMessage(secondView, "mill_module").sendToServer();
        // A refusal leaves the type null and sends exactly one chat key to the requesting player.
        assertNull(second.getModuleType());
        assertEquals(List.of("com.colonyworks.module.alreadybuilt.colony"), Fixture.chatKeys(player));
        // Saw is a free type, but it stays refused until the colony holds BULK_MODULES at level 1.
        new SelectModuleTypeMessage(secondView, "saw_module").sendToServer();
        assertNull(second.getModuleType(), "saw needs bulk modules research");
        research(colony).applyEffect(ResearchEffects.BULK_MODULES, 1);
        new SelectModuleTypeMessage(secondView, "saw_module").sendToServer();
        assertEquals(BuildingModule.ModuleType.SAW, second.getModuleType());

        // Marks the first hut as built at level 1. From then on its module type can no longer be
        // changed.
        first.onUpgradeComplete(null, 1);
        // A fresh view is needed because Fixture.view copies the building level when it is made,
        // and the old view still says level 0.
        new SelectModuleTypeMessage(Fixture.view(first, player), "press_module").sendToServer();
        assertEquals(BuildingModule.ModuleType.MILL, first.getModuleType(), "a built module keeps its type");
    }

    @Test
    void anUnbuiltGeneratorGetsItsBlueprintAndKeepsItsTypeOnceBuilt() {
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-generator");
        final Colony colony = Fixture.colony(5, player);
        final BuildingGenerator generator = Fixture.place(colony, ModBlocks.GENERATOR_HUT.get(), 3);
        // Build is accepted before any generator type is chosen. It gets the level-1 blueprint
        // path and a BUILD order.
        build(Fixture.view(generator, player));
        assertEquals("power/generator_hut1.blueprint", generator.getBlueprintPath());
        assertEquals(WorkOrderType.BUILD, generator.getPendingWorkOrder());

        // The type can still be picked after the build order exists, as long as the hut is
        // unbuilt.
        new SelectGeneratorTypeMessage(Fixture.view(generator, player), "windmill").sendToServer();
        assertEquals(BuildingGenerator.GeneratorType.WINDMILL, generator.getType());
        generator.onUpgradeComplete(null, 1);
        // After the upgrade to level 1, a different type request is ignored and WINDMILL stays.
        new SelectGeneratorTypeMessage(Fixture.view(generator, player), "steam_engine").sendToServer();
        assertEquals(BuildingGenerator.GeneratorType.WINDMILL, generator.getType());
    }

    @Test
    void anUpgradePastTheResearchCapIsRefused() {
        InHost.host();
        final ServerPlayer player = Fixture.player("t1-capped");
        final Colony colony = Fixture.colony(6, player);
        final BuildingLavaSource hut = Fixture.place(colony, ModBlocks.LAVA_SOURCE_HUT.get(), 3);
        // With the hut at level 1, a build request asks for level 2.
        hut.onUpgradeComplete(null, 1);
        // A research granting "up to level N" of this hut, as a datapack's research tree would define it.
        final ResourceLocation cap = colony.getResearchManager().getResearchEffectIdFrom(ModBlocks.LAVA_SOURCE_HUT.get());
        ((CommonMinecoloniesAPIImpl.GlobalResearchTree) MinecoloniesAPIProxy.getInstance().getGlobalResearchTree()).addResearchEffect(cap);
        // Cap level 1 is below the requested level 2, so the request is refused.
        research(colony).applyEffect(cap, 1);
        // The same view can be reused for both requests because the hut level does not change
        // between them.
        final IBuildingView view = Fixture.view(hut, player);
        build(view);
        // Refused: no work order is queued, and the player gets only the capped chat key.
        assertNull(hut.getPendingWorkOrder());
        assertEquals(List.of(ResearchEffects.RESEARCH_CAPPED_CHAT), Fixture.chatKeys(player));

        // Raising the cap to 2 covers level 2, so the next request queues an UPGRADE.
        research(colony).applyEffect(cap, 2);
        build(view);
        assertEquals(WorkOrderType.UPGRADE, hut.getPendingWorkOrder());
    }

    @Test
    void aStrangersHutMessagesChangeNothingTheOwnersDo() {
        InHost.host();
        final ServerPlayer owner = Fixture.player("t1-owner");
        final ServerPlayer stranger = Fixture.player("t1-stranger");
        // Colony 8 is created with only the owner passed in, so the stranger is just another
        // player with no role given here.
        final Colony colony = Fixture.colony(8, owner);
        final BuildingModule module = Fixture.place(colony, ModBlocks.MODULE_HUT.get(), 3);
        final BuildingGenerator generator = Fixture.place(colony, ModBlocks.GENERATOR_HUT.get(), 6);
        // Each stranger message leaves the hut exactly as placed: no type, UNKNOWN generator, no
        // work order.
        new SelectModuleTypeMessage(Fixture.view(module, stranger), "mill_module").sendToServer();
        new SelectGeneratorTypeMessage(Fixture.view(generator, stranger), "windmill").sendToServer();
        build(Fixture.view(generator, stranger));
        assertNull(module.getModuleType());
        assertEquals(BuildingGenerator.GeneratorType.UNKNOWN, generator.getType());
        assertNull(generator.getPendingWorkOrder());

        // The same three messages from the owner all take effect, which shows the refusals above
        // depend on the sender.
        new SelectModuleTypeMessage(Fixture.view(module, owner), "mill_module").sendToServer();
        new SelectGeneratorTypeMessage(Fixture.view(generator, owner), "windmill").sendToServer();
        build(Fixture.view(generator, owner));
        assertEquals(BuildingModule.ModuleType.MILL, module.getModuleType());
        assertEquals(BuildingGenerator.GeneratorType.WINDMILL, generator.getType());
        assertEquals(WorkOrderType.BUILD, generator.getPendingWorkOrder());
    }
}
