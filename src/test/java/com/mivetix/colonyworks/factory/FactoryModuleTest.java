package com.mivetix.colonyworks.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.manager.run.Run;
import com.mivetix.colonyworks.network.messages.SelectModuleTypeMessage;
import com.mivetix.colonyworks.network.messages.TeachRecipeMessage;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Factory production: a module hut in the factory's blueprint, commissioned and taught, is planned on for a request; the Engineer feeds and drains it. */
@ExtendWith(InHost.class)
class FactoryModuleTest {

    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "milling/t10_gravel_nugget");
    private static final ResourceLocation HEATED_RECIPE = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "milling/heated_dirt_nugget");

    @Test
    void aTaughtModuleFeedsTheFactoryAndTheEngineerRunsARequestOnIt() {
        final ServerLevel level = InHost.host().server().overworld();
        addMillingRecipe(level, RECIPE, Items.GRAVEL, Items.IRON_NUGGET, HeatCondition.NONE);
        final BlockPos hut = new BlockPos(100100, 64, 100100);
        final MillFactory f = millFactory(level, "t10", hut, Items.GRAVEL, Items.IRON_NUGGET);
        assertEquals(List.of(f.module().getPosition()), f.factory().getModulePositions());
        assertEquals(hut, f.module().getParentFactory());
        assertEquals(BuildingModule.ModuleType.MILL, f.module().getModuleType());
        assertEquals(List.of(RECIPE), f.module().getAssignedRecipeIds());
        assertTrue(f.factory().getProducibleItems().contains(Items.IRON_NUGGET));
        assertTrue(f.factory().canResolveRequests());

        f.request(Items.IRON_NUGGET);
        InHost.tick(60);
        final Run run = f.factory().activeRun(f.module().getPosition());
        assertNotNull(run, "the request is planned as a run on the module's stage");
        assertEquals(4, run.attempts());
        assertEquals(Run.State.FEEDING, run.state());

        // The Engineer carries the batch to the input barrel; the test plays the millstone; he drains the output.
        for (int i = 0; i < 400; i++) {
            mill(level, f.millstone().north(), f.millstone().south(), Items.IRON_NUGGET);
            InHost.tick(1);
        }
        assertEquals(4, count(level, f.courier(), Items.IRON_NUGGET));
        assertEquals(12, count(level, f.courier(), Items.GRAVEL));
        assertEquals(0, count(level, f.millstone().north(), Items.GRAVEL) + count(level, f.millstone().south(), Items.IRON_NUGGET));
    }

    /**
     * A run whose recipe needs heat blocks while the blaze burner in its module is unlit; once the burner is lit it
     * resumes on the output already milled and completes.
     */
    @Test
    void aHeatBlockedRunResumesOnceItsBurnerIsLit() {
        final ServerLevel level = InHost.host().server().overworld();
        addMillingRecipe(level, HEATED_RECIPE, Items.COARSE_DIRT, Items.GOLD_NUGGET, HeatCondition.HEATED);
        final MillFactory f = millFactory(level, "heat", new BlockPos(100500, 64, 100100), Items.COARSE_DIRT, Items.GOLD_NUGGET);
        // The burner is in the module's region (the stage's heat region) and starts unlit (SMOULDERING).
        final BlockPos burner = f.millstone().below();
        level.setBlock(burner, AllBlocks.BLAZE_BURNER.get().defaultBlockState(), Block.UPDATE_ALL);
        f.request(Items.GOLD_NUGGET);

        assertEquals(List.of(Run.State.FEEDING, Run.State.BLOCKED), states(level, f, 400));
        level.setBlock(burner, level.getBlockState(burner).setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED), Block.UPDATE_ALL);
        assertEquals(List.of(Run.State.BLOCKED, Run.State.RUNNING, Run.State.COMPLETE), states(level, f, 400));
        assertEquals(4, count(level, f.courier(), Items.GOLD_NUGGET));
    }

    /** A factory with one mill module taught a recipe, its millstone, a courier rack and its Engineer. */
    private record MillFactory(IColony colony, BuildingFactory factory, BuildingModule module, BlockPos millstone, BlockPos courier) {

        /** Another hut of the colony asks for 4 of {@code item}. */
        void request(final Item item) {
            final BlockPos other = factory.getPosition().offset(16, 0, 0);
            factory.getColony().getWorld().setBlock(other, ModBlocks.REAGENT_WORKS_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
            ((AbstractBuilding) colony.getServerBuildingManager().getBuilding(other)).createRequest(new Stack(new ItemStack(item), 4, 4), false);
        }
    }

    /**
     * A level-1 factory at {@code hut} owned by {@code owner}, with a mill module hut commissioned and taught {@code input} →
     * {@code output}, 16 {@code input} in its courier rack and an Engineer hired; 60 ticks are run.
     */
    private static MillFactory millFactory(final ServerLevel level, final String owner, final BlockPos hut, final Item input, final Item output) {
        final ServerPlayer player = new ServerPlayer(InHost.host().server(), level, new GameProfile(UUID.nameUUIDFromBytes(owner.getBytes()), owner));
        final IColony colony = IColonyManager.getInstance().createColony(level, hut, player, owner + " factory", "default");
        level.setBlock(hut, ModBlocks.FACTORY_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final BuildingFactory factory = (BuildingFactory) colony.getServerBuildingManager().getBuilding(hut);
        factory.setCorners(hut.offset(-10, -2, -10), hut.offset(10, 6, 10));
        factory.setBuildingLevel(1);

        // The factory's blueprint holds a module hut; MineColonies registers each block of the built blueprint.
        final BlockPos modulePos = hut.offset(5, 0, 0);
        level.setBlock(modulePos, ModBlocks.MODULE_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        factory.registerBlockPosition(level.getBlockState(modulePos), modulePos, level);
        final BuildingModule module = (BuildingModule) colony.getServerBuildingManager().getBuilding(modulePos);

        PacketDistributor.setSendingPlayer(player);
        new SelectModuleTypeMessage(view(module), "mill_module").sendToServer();
        final BlockPos millstone = modulePos.offset(2, 0, 0);
        module.setCorners(modulePos.offset(0, -1, -3), modulePos.offset(4, 3, 3));
        level.setBlock(millstone, AllBlocks.MILLSTONE.get().defaultBlockState(), Block.UPDATE_ALL);
        terminal(level, millstone.north(), Direction.NORTH, true);
        terminal(level, millstone.south(), Direction.SOUTH, false);
        module.onUpgradeComplete(null, 1);
        TeachRecipeMessage.add(view(module), List.of(input), output).sendToServer();

        final BlockPos courier = hut.offset(-4, 0, -4);
        level.setBlock(courier, MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AbstractTileEntityRack) level.getBlockEntity(courier)).getInventory().setStackInSlot(0, new ItemStack(input, 16));
        com.mivetix.colonyworks.power.PowerSite.hire(factory);
        InHost.tick(60);
        return new MillFactory(colony, factory, module, millstone, courier);
    }

    /** Distinct successive states of the module's run over {@code ticks} ticks, the test milling coarse dirt into gold nuggets. */
    private static List<Run.State> states(final ServerLevel level, final MillFactory f, final int ticks) {
        final List<Run.State> seen = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            mill(level, f.millstone().north(), f.millstone().south(), Items.GOLD_NUGGET);
            InHost.tick(1);
            final Run run = f.factory().activeRun(f.module().getPosition());
            if (run != null && (seen.isEmpty() || seen.get(seen.size() - 1) != run.state())) {
                seen.add(run.state());
            }
        }
        return seen;
    }

    /** The millstone's work for one tick: one item from the input barrel becomes one {@code product} in the output barrel. */
    private static void mill(final ServerLevel level, final BlockPos input, final BlockPos output, final Item product) {
        final IItemHandler in = level.getCapability(Capabilities.ItemHandler.BLOCK, input, null);
        for (int s = 0; s < in.getSlots(); s++) {
            if (!in.extractItem(s, 1, false).isEmpty()) {
                ItemHandlerHelper.insertItemStacked(level.getCapability(Capabilities.ItemHandler.BLOCK, output, null), new ItemStack(product), false);
                return;
            }
        }
    }

    private static int count(final ServerLevel level, final BlockPos pos, final Item item) {
        final IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        int n = 0;
        for (int s = 0; s < h.getSlots(); s++) {
            n += h.getStackInSlot(s).is(item) ? h.getStackInSlot(s).getCount() : 0;
        }
        return n;
    }

    /** A barrel beside the machine with a wall funnel on its far side: extracting for the input, inserting for the output. */
    private static void terminal(final ServerLevel level, final BlockPos barrel, final Direction away, final boolean input) {
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(barrel.relative(away), AllBlocks.ANDESITE_FUNNEL.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, away).setValue(FunnelBlock.EXTRACTING, input), Block.UPDATE_ALL);
    }


    /** The client's view of a building, in a view of its colony. */
    private static IBuildingView view(final AbstractBuilding building) {
        final IColony colony = building.getColony();
        final IColonyView colonyView = (IColonyView) Proxy.newProxyInstance(IColonyView.class.getClassLoader(), new Class<?>[]{IColonyView.class},
                (proxy, method, args) -> method.getName().equals("getClientBuildingManager") ? null : method.invoke(colony, args));
        return building.getBuildingType().produceBuildingView(building.getPosition(), colonyView);
    }

    /** A milling recipe {@code input} → {@code output} needing {@code heat} in the world's recipes, as a datapack would add it. */
    private static void addMillingRecipe(final ServerLevel level, final ResourceLocation id, final Item input, final Item output,
                                         final HeatCondition heat) {
        if (level.getRecipeManager().byKey(id).isPresent()) {
            return;
        }
        final List<RecipeHolder<?>> all = new ArrayList<>(level.getRecipeManager().getRecipes());
        all.add(new RecipeHolder<>(id, new ProcessingRecipe<>(AllRecipeTypes.MILLING.getType(),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(input)), List.of(),
                List.of(new ProcessingOutput(new ItemStack(output), 1f)), 100, heat)));
        level.getRecipeManager().replaceRecipes(all);
    }
}
