/*
 * Checks, through public MineColonies and Create entry points, that behaviour changed by the mod's
 * mixins shows up: item pickup gating, delivery stack sizes in saves, courier break rules, build
 * pass order, happiness with the pollution modifier, and standing orders closed by package
 * unwrapping. Most tests make a fresh owner-less colony with one citizen through citizen, each at
 * its own x along z 800. Structure subclasses the builder AI only to reach its protected pass
 * checks and material count. Each test sets up state directly and asserts on the result of a
 * single call or round trip.
 */
package com.mivetix.colonyworks.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.jobs.JobStoker;
import com.mivetix.colonyworks.colony.pollution.ColonyPollution;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.manager.StandingOrderLedger;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.api.entity.citizen.happiness.DynamicHappinessSupplier;
import com.minecolonies.api.entity.citizen.happiness.StaticHappinessModifier;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.colony.managers.CitizenManager;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructureWithWorkOrder;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.citizen.citizenhandlers.CitizenHappinessHandler;
import com.minecolonies.core.util.citizenutils.CitizenItemUtils;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The mod's mixins, applied by the launcher, change the MineColonies and Create behaviour they patch. */
@ExtendWith(InHost.class)
class MixinsTest {

    private static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    /** A citizen with an entity in a colony of its own at {@code x}. */
    private static CitizenData citizen(final int x) {
        // Creates an owner-less colony in the default style at (x, 64, 800), registers a new
        // civilian and gives it an entity in the overworld, so job and AI code that needs an
        // entity can run.
        final ServerLevel level = level();
        final IColony colony = IColonyManager.getInstance().createColony(level, new BlockPos(x, 64, 800), null, "mx" + x, "default");
        final CitizenData data = ((CitizenManager) colony.getCitizenManager()).createAndRegisterCivilianData();
        data.setEntity(new EntityCitizen(new EntityType<>("citizen"), level()));
        return data;
    }

    @Test
    void pickupGatedWorkerLeavesGroundItem() {
        // With the stoker job set, picking up five cobblestone leaves the ground stack whole and
        // the first inventory slot empty.
        final CitizenData stoker = citizen(80000);
        stoker.setJob(new JobStoker(stoker));
        final ItemEntity ground = new ItemEntity(level(), 80000, 65, 800, new ItemStack(Items.COBBLESTONE, 5));
        CitizenItemUtils.tryPickupItemEntity(stoker.getEntity(), ground);
        assertEquals(5, ground.getItem().getCount());
        assertTrue(stoker.getEntity().getInventoryCitizen().getStackInSlot(0).isEmpty());
    }

    @Test
    void bigDeliverySurvivesSaveAndLoad() {
        final StandardFactoryController controller = StandardFactoryController.getInstance();
        final var provider = level().registryAccess();
        // 576 cobblestone is nine 64-item stacks in one delivery between two spots in the same
        // dimension.
        final Delivery delivery = new Delivery(new StaticLocation(new BlockPos(80100, 64, 800), level().dimension()),
                new StaticLocation(new BlockPos(80110, 64, 800), level().dimension()), new ItemStack(Items.COBBLESTONE, 576), 2);
        // The request system's tag round trip must keep both the full count and the item.
        final CompoundTag saved = controller.serializeTag(provider, delivery);
        final Delivery loaded = controller.deserializeTag(provider, saved);
        assertEquals(576, loaded.getStack().getCount());
        assertEquals(Items.COBBLESTONE, loaded.getStack().getItem());
    }

    @Test
    void busyCourierTakesBreakOnlyWhenNearlyStarving() {
        final CitizenData courier = citizen(80200);
        final JobDeliveryman job = new JobDeliveryman(courier);
        courier.setJob(job);
        // A queued task makes the courier busy: at saturation 10 it may not be interrupted, at 2
        // it may; once the task is finished, 10 allows it again.
        job.addTask(new StandardToken());
        courier.setSaturation(10);
        assertFalse(job.getWorkerAI().canBeInterrupted());
        courier.setSaturation(2);
        assertTrue(job.getWorkerAI().canBeInterrupted());
        courier.setSaturation(10);
        job.finishTask();
        assertTrue(job.getWorkerAI().canBeInterrupted());
    }

    /** A structure AI that shows which pass places a block and what each pass counts. */
    private static final class Structure extends AbstractEntityAIStructureWithWorkOrder<JobDeliveryman, AbstractBuilding> {
        /**
         * Loads the given states as the structure, in this order, for the pass checks and the
         * material count.
         */
        Structure(final JobDeliveryman job, final BlockState... states) {
            super(job);
            structureStates.addAll(java.util.List.of(states));
        }

        @Override
        public Class<AbstractBuilding> getExpectedBuildingClass() {
            return AbstractBuilding.class;
        }

        /**
         * True when the building pass does not skip the state while the decorate pass does, i.e.
         * the block is placed in the solid pass.
         */
        boolean solidPassPlaces(final BlockState state) {
            return !skipBuilding(state) && skipDecorate(state);
        }

        /**
         * requestMaterials fills neededMaterials, which is returned as is, keyed by block in the
         * order counted.
         */
        java.util.Map<Block, Integer> count() {
            requestMaterials();
            return neededMaterials;
        }
    }

    @Test
    void forceSolidPassBlockIsBuiltAndCountedInSolidPass() {
        // Binds the colonyworks:force_solid_pass tag to short grass directly in the block registry
        // for this test.
        final TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("colonyworks", "force_solid_pass"));
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTag(tag, Set.of(Blocks.SHORT_GRASS));
        final CitizenData builder = citizen(80300);
        final BlockState grass = Blocks.SHORT_GRASS.defaultBlockState();
        // Two grass states then cobblestone, so a grass count of 2 shows both entries were
        // counted.
        final Structure ai = new Structure(new JobDeliveryman(builder), grass, grass, Blocks.COBBLESTONE.defaultBlockState());
        assertTrue(ai.solidPassPlaces(grass));
        // Materials are listed pass by pass: the grass, ahead of the cobblestone in the structure, is counted in the solid pass.
        final java.util.Map<Block, Integer> needed = ai.count();
        assertEquals(java.util.List.of(Blocks.SHORT_GRASS, Blocks.COBBLESTONE), java.util.List.copyOf(needed.keySet()));
        assertEquals(2, needed.get(Blocks.SHORT_GRASS));
    }

    @Test
    void happinessUsesPatchedScaleAndReadsPollutionModifierBack() {
        final CitizenData citizen = citizen(80400);
        final CitizenHappinessHandler happiness = citizen.getCitizenHappinessHandler();
        // Pollution modifier with weight 3.0 whose value comes from the registered pollution
        // function.
        happiness.addModifier(new StaticHappinessModifier(ColonyPollution.MODIFIER_ID, 3.0, new DynamicHappinessSupplier(ColonyPollution.FUNCTION_ID)));
        // The citizen is expected to score 5.0 with this modifier present.
        assertEquals(5.0, happiness.getHappiness(citizen.getColony(), citizen), 1e-9);
        final CompoundTag saved = new CompoundTag();
        // Written to a tag and read into a fresh handler: the saved ids must be exactly the
        // pollution modifier's.
        happiness.write(saved);
        final CitizenHappinessHandler reloaded = new CitizenHappinessHandler();
        reloaded.read(saved);
        assertEquals(Set.of(ColonyPollution.MODIFIER_ID), reloaded.getSavedModifierIds());
    }

    @Test
    void packageUnwrappedAtStockKeeperPackagerClosesItsStandingOrder() {
        final ServerLevel level = level();
        final var provider = level.registryAccess();
        final BlockPos hut = new BlockPos(80500, 64, 800);
        IColonyManager.getInstance().createColony(level, hut, null, "mx-unwrap", "default");
        // The hut block sits at the colony center; its building is fetched from that position
        // below.
        level.setBlock(hut, ModBlocks.STOCK_KEEPER_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, hut);
        final BuildingStockKeeper keeper = (BuildingStockKeeper) colony.getServerBuildingManager().getBuilding(hut);
        // Corners 3 blocks around the hut and 3 up give a 7 by 4 by 7 area, which holds the rack
        // and packager placed 2 blocks east.
        keeper.setCorners(hut.offset(-3, 0, -3), hut.offset(3, 3, 3));
        // A saved standing order for 10 iron nuggets is loaded with the hut.
        final StandingOrderLedger ledger = new StandingOrderLedger();
        ledger.record(new StandingOrderLedger.Entry(new ItemStack(Items.IRON_NUGGET), 10, 0L, StandingOrderLedger.Kind.RESTOCK, null, null));
        // The ledger goes in under the hut's save key and the hut is loaded from that tag, so it
        // now holds the order.
        final CompoundTag saved = keeper.serializeNBT(provider);
        saved.put("colonyworks:standing_orders", ledger.toNbt(provider));
        keeper.deserializeNBT(provider, saved);
        // The hut's packager unpacks into the rack below it.
        level.setBlock(hut.offset(2, 0, 0), MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(hut.offset(2, 1, 0), AllBlocks.PACKAGER.get().defaultBlockState(), Block.UPDATE_ALL);
        final PackagerBlockEntity packager = (PackagerBlockEntity) level.getBlockEntity(hut.offset(2, 1, 0));
        // Unwrapping for real (simulate false) a package of exactly the ordered 10 nuggets must
        // succeed.
        assertTrue(packager.unwrapBox(PackageItem.containing(List.of(new ItemStack(Items.IRON_NUGGET, 10))), false));
        // 10 is the compound tag type for getList; an empty list shows the order was closed.
        assertTrue(keeper.serializeNBT(provider).getList("colonyworks:standing_orders", 10).isEmpty());
    }
}
