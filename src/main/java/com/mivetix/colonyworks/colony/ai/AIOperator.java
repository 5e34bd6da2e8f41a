package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingWorkshop;
import com.mivetix.colonyworks.colony.jobs.JobOperator;
import com.minecolonies.api.colony.buildings.modules.ICraftingBuildingModule;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workshop operator AI. Crafting runs through {@link AbstractEntityAICrafting}; andesite casings are
 * applied in-world with a fake player, and when idle the operator carries items and roams its machines.
 */
public class AIOperator extends AbstractEntityAICrafting<JobOperator, BuildingWorkshop> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AIOperator.class);

    private static final ResourceLocation ANDESITE_ALLOY_ID =
            ResourceLocation.fromNamespaceAndPath("create", "andesite_alloy");
    private static final ResourceLocation ANDESITE_CASING_ID =
            ResourceLocation.fromNamespaceAndPath("create", "andesite_casing");
    private static final ResourceLocation WRENCH_ID =
            ResourceLocation.fromNamespaceAndPath("create", "wrench");

    /** Drives the operator's carry tasks for the workshop. */
    private final CarryDriver carryDriver = new CarryDriver();
    /** Roams the operator around the workshop's machines when there is nothing to carry. */
    private final FlavorRoamDriver roam = new FlavorRoamDriver();

    public AIOperator(@NotNull final JobOperator job) {
        super(job);
    }

    @Override
    public Class<BuildingWorkshop> getExpectedBuildingClass() {
        return BuildingWorkshop.class;
    }

    /** True while {@link #inventoryNeedsDump()} is evaluating, so {@link #canBeInterrupted()} then
     *  answers with the inherited gates only. */
    private boolean evaluatingDump = false;

    /**
     * Raises the flag for the inherited dump check. The finally block clears it even if that check
     * throws; if it stayed set, later interrupt answers would skip the busy policy.
     */
    @Override
    protected boolean inventoryNeedsDump() {
        evaluatingDump = true;
        try {
            return super.inventoryNeedsDump();
        } finally {
            evaluatingDump = false;
        }
    }

    @Override
    public boolean canBeInterrupted() {
        // Inside the dump evaluation the busy policy is skipped, so a busy operator can still get
        // a dump answer.
        if (evaluatingDump) {
            return super.canBeInterrupted();          // inventory-management phase: plain inherited gates
        }
        // Busy = a carry leg in progress OR the workshop still has pending production.
        final boolean busy = carryDriver.isBusy()
                || (building != null && building.hasPendingProduction());
        // When the policy refuses, the answer is false whatever the inherited gates say.
        if (!CitizenBreakPolicy.mayInterruptWhileBusy(worker.getCitizenData(), busy)) {
            return false;
        }
        return super.canBeInterrupted();
    }

    /** Diagnostic line with the terms behind this operator's interrupt answers, both outside and
     *  inside the dump evaluation. */
    public String debugBreakGate() {
        final boolean carryBusy = carryDriver.isBusy();
        final boolean pendingProd = building != null && building.hasPendingProduction();
        final boolean leisureAnswer = canBeInterrupted();
        // Sets the flag the way inventoryNeedsDump does, so this second call gives the dump-phase
        // answer. The finally block puts the flag back so the debug call changes nothing.
        evaluatingDump = true;
        final boolean dumpAnswer;
        try {
            dumpAnswer = canBeInterrupted();
        } finally {
            evaluatingDump = false;
        }
        return String.format("carryBusy=%s pendingProduction=%s actionsDone=%d/%d "
                        + "canBeInterrupted(leisure)=%s canBeInterrupted(dump)=%s",
                carryBusy, pendingProd, job.getActionsDone(),
                getActionsDoneUntilDumping(), leisureAnswer, dumpAnswer);
    }

    /** With no craft queued, the crafter's decide step runs the operator's own loop instead. */
    @Override
    protected IAIState decide() {
        return job.getTaskQueue().isEmpty() ? idle() : super.decide();
    }

    protected IAIState idle() {
        final BuildingWorkshop hut = building;
        if (hut == null) {
            return NO_CHANGE;
        }

        // The workshop ticks from the operator's own server updates.
        if (world != null) {
            // Skipped when there is no world, but the carry and roam steps still run.
            hut.serverTick(world, true);
        }

        // A carry in progress takes precedence over posing at the machines.
        if (carryDriver.tickCarry(world, worker, new ProductionCarryContext(hut))) {
            return NO_CHANGE;
        }

        poseAtMachine(hut);
        return NO_CHANGE;
    }

    /** Roam around the workshop's machines, anchored on the building position. */
    private void poseAtMachine(BuildingWorkshop hut) {
        roam.tick(worker, hut.getMachineManager().getMachinePositions(), hut.getPosition());
    }

    @Override
    public IAIState executeCraftingAction(final int toolSlot) {
        if (currentRecipeStorage != null && isCasing(currentRecipeStorage.getPrimaryOutput())) {
            // Null means nothing was consumed, so the standard craft below can still use the same
            // inputs.
            final IAIState applied = applyCasingInWorld();
            if (applied != null) {
                return applied;
            }
            // Nothing was consumed — fall through to the standard craft action.
        }
        return super.executeCraftingAction(toolSlot);
    }

    /**
     * Applies andesite alloy to a log placed in the world, the way Create makes an andesite casing.
     * The return value of {@code onRightClickBlock} is not used; the inputs are only consumed once the
     * casing block is actually there, and the casing item is then put into the worker's inventory.
     *
     * @return the AI state to continue with, or {@code null} if the application
     *   could not take place (nothing consumed)
     */
    @Nullable
    private IAIState applyCasingInWorld() {
        final Item alloyItem = BuiltInRegistries.ITEM.get(ANDESITE_ALLOY_ID);
        final Item wrenchItem = BuiltInRegistries.ITEM.get(WRENCH_ID);
        final Block casingBlock = BuiltInRegistries.BLOCK.get(ANDESITE_CASING_ID);

        ItemStorage alloyInput = null;
        ItemStorage logInput = null;
        // Any input that is not the alloy counts as the log. With more than two inputs, the last
        // non-alloy entry wins, so the recipe is expected to have exactly two.
        for (final ItemStorage in : currentRecipeStorage.getCleanedInput()) {
            if (in.getItemStack().getItem() == alloyItem) {
                alloyInput = in;
            } else {
                logInput = in;
            }
        }
        // Either input missing means this is not the alloy-plus-log shape, so the normal craft
        // handles it.
        if (alloyInput == null || logInput == null) {
            return null;
        }

        final IItemHandler handler = worker.getItemHandlerCitizen();
        final ItemStack logStack = logInput.getItemStack();
        final ItemStack alloyStack = alloyInput.getItemStack();
        // Checks that at least one of each is present, because one of each is consumed later.
        if (!InventoryUtils.hasItemInItemHandler(handler, s -> ItemStack.isSameItem(s, logStack))
                || !InventoryUtils.hasItemInItemHandler(handler, s -> ItemStack.isSameItem(s, alloyStack))) {
            return null; // inputs not in the worker's inventory
        }

        final BlockPos target = findCasingSpot();
        if (target == null) {
            return null; // no room to work — defer to the normal craft path
        }

        // 1) place the log and put the alloy in hand
        final Block logBlock = Block.byItem(logStack.getItem());
        // Flag 3 both updates neighbours and sends the change to clients.
        world.setBlock(target, logBlock.defaultBlockState(), 3);
        // Only the worker's visible hand. The interaction itself runs through the fake player
        // below.
        worker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(alloyItem));

        // 2) hit the block with the held item
        hitBlockWithToolInHand(target);

        // 3) right-click the log with the alloy through a fake player
        final FakePlayer fake = getFakePlayer();
        // The fake player holds a fresh alloy stack, so what it uses up never comes from the
        // worker's inventory.
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(alloyItem));
        // Puts the fake player where the worker stands, so the interaction happens from the
        // worker's position.
        fake.setPos(worker.getX(), worker.getY(), worker.getZ());
        final BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(target), Direction.UP, target, false);
        // The result is ignored. Success is judged only by the block state checked next.
        CommonHooks.onRightClickBlock(fake, InteractionHand.MAIN_HAND, target, hit);

        // 4) check whether the log turned into the casing
        if (!world.getBlockState(target).is(casingBlock)) {
            // No transform — remove the placed log and defer to the normal craft path. Nothing consumed.
            if (world.getBlockState(target).is(logBlock)) {
                // Removes the block only if it is still the placed log, so a block that replaced
                // it is left alone.
                world.removeBlock(target, false);
            }
            worker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            LOGGER.warn("[ColonyWorks] Operator: andesite_casing application produced no casing at {} "
                            + "(Create transform no-op); inputs untouched, deferring to normal craft path",
                    target.toShortString());
            return null;
        }

        // 5) consume the inputs, wrench in hand, take the casing block away
        InventoryUtils.removeStackFromItemHandler(handler, logStack, 1);
        InventoryUtils.removeStackFromItemHandler(handler, alloyStack, 1);
        worker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wrenchItem));
        worker.swing(InteractionHand.MAIN_HAND);
        // Removing the block gives no drop, so the casing item comes only from the insert below.
        world.removeBlock(target, false);

        // 6) the casing goes into the worker's inventory; what does not fit drops at the spot
        final ItemStack casingStack = new ItemStack(casingBlock.asItem());
        // Inserts a copy so casingStack keeps its count for addDelivery. With a full inventory the
        // leftover is 1 casing, which pops out at the spot.
        final ItemStack leftover = ItemHandlerHelper.insertItemStacked(handler, casingStack.copy(), false);
        if (!leftover.isEmpty()) {
            Block.popResource(world, target, leftover);
        }

        // 7) book the craft like a normal crafting action
        recordCraftingBuildingStats(currentRequest, currentRecipeStorage);
        if (currentRequest != null) {
            currentRequest.addDelivery(casingStack);
        }
        job.setCraftCounter(job.getCraftCounter() + 1);
        if (job.getCraftCounter() >= job.getMaxCraftingCount()) {
            incrementActionsDone(getActionRewardForCraftingSuccess());
            final ICraftingBuildingModule module =
                    building.getCraftingModuleForRecipe(currentRecipeStorage.getToken());
            if (module != null) {
                module.improveRecipe(currentRecipeStorage, job.getCraftCounter(),
                        worker.getCitizenData());
            }
            return finalizeCraftingTask();
        }
        job.setProgress(0);
        return AIWorkerState.GET_RECIPE;
    }

    /** A replaceable spot for the placed log: beside the worker, then above a side spot, then
     *  above the worker. */
    @Nullable
    private BlockPos findCasingSpot() {
        // Order: for each horizontal direction, the side block and then the block above it; last
        // of all the block above the worker. Null when every spot is occupied.
        final BlockPos base = worker.blockPosition();
        for (final Direction d : Direction.Plane.HORIZONTAL) {
            final BlockPos side = base.relative(d);
            if (world.getBlockState(side).canBeReplaced()) {
                return side;
            }
            final BlockPos up = side.above();
            if (world.getBlockState(up).canBeReplaced()) {
                return up;
            }
        }
        final BlockPos above = base.above();
        return world.getBlockState(above).canBeReplaced() ? above : null;
    }

    private static boolean isCasing(final ItemStack stack) {
        // An empty stack is never a casing. The match is by registry id, so the casing item is
        // never resolved here.
        return !stack.isEmpty()
                && ANDESITE_CASING_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
