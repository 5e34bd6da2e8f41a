// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.entity.ai.workers.crafting;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.colony.jobs.AbstractJobCrafter;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import org.jetbrains.annotations.NotNull;

import java.util.function.Predicate;

/**
 * Crafter AI: IDLE goes to START_WORKING, whose {@link #decide()} takes the first task of the job's queue to
 * GET_RECIPE (the building's recipe for the request), QUERY_ITEMS (one craft's inputs from the building's racks into
 * the worker's inventory) and CRAFT ({@link #executeCraftingAction}), one craft at a time until the request's count
 * is made; then the request is RESOLVED.
 */
public abstract class AbstractEntityAICrafting<J extends AbstractJobCrafter<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B>
{
    /** Result meaning "stay in the current state". */
    protected static final IAIState NO_CHANGE = null;

    /** Ticks between two steps of the crafter states. */
    private static final int STANDARD_DELAY = 20;

    /** The recipe being crafted (null when none). */
    protected IRecipeStorage currentRecipeStorage;
    /** The request being worked (null when none). */
    protected IRequest<?> currentRequest;

    protected AbstractEntityAICrafting(@NotNull final J job)
    {
        super(job);
        registerTargets(
            new AITarget<>(AIWorkerState.IDLE, () -> AIWorkerState.START_WORKING, 1),
            new AITarget<>(AIWorkerState.START_WORKING, this::decide, STANDARD_DELAY),
            new AITarget<>(AIWorkerState.GET_RECIPE, this::getRecipe, STANDARD_DELAY),
            new AITarget<>(AIWorkerState.QUERY_ITEMS, this::queryItems, STANDARD_DELAY),
            new AITarget<>(AIWorkerState.CRAFT, () -> executeCraftingAction(0), STANDARD_DELAY));
    }

    /** With a task queued, goes to get its recipe; otherwise stays. */
    protected IAIState decide()
    {
        return job.getTaskQueue().isEmpty() ? NO_CHANGE : AIWorkerState.GET_RECIPE;
    }

    /** The first queued task and the building's recipe for it; a task that has neither is cancelled. */
    protected IAIState getRecipe()
    {
        final IToken<?> token = job.getTaskQueue().get(0);
        currentRequest = requestManager().getRequestForToken(token);
        currentRecipeStorage = null;
        if (currentRequest != null && currentRequest.getRequest() instanceof IDeliverable wanted)
        {
            for (final AbstractCraftingBuildingModule module : building.getModulesByType(AbstractCraftingBuildingModule.class))
            {
                currentRecipeStorage = module.getFirstRecipe(wanted::matches);
                if (currentRecipeStorage != null)
                {
                    break;
                }
            }
            if (currentRecipeStorage != null)
            {
                final int perCraft = currentRecipeStorage.getPrimaryOutput().getCount();
                job.setMaxCraftingCount((wanted.getCount() + perCraft - 1) / perCraft);
                return AIWorkerState.QUERY_ITEMS;
            }
        }
        job.getTaskQueue().remove(token);
        if (currentRequest != null)
        {
            requestManager().updateRequestState(token, RequestState.CANCELLED);
        }
        return finalizeCraftingTask();
    }

    /** Takes what one craft needs from the building's racks into the worker's inventory; crafts once all is there. */
    protected IAIState queryItems()
    {
        final IItemHandler inventory = worker.getItemHandlerCitizen();
        boolean complete = true;
        for (final ItemStorage input : currentRecipeStorage.getCleanedInput())
        {
            final Predicate<ItemStack> same = stack -> ItemStack.isSameItem(stack, input.getItemStack());
            int missing = input.getAmount() - InventoryUtils.getItemCountInItemHandler(inventory, same);
            for (final BlockPos pos : building.getContainers())
            {
                final IItemHandler rack = world.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
                for (int slot = 0; rack != null && slot < rack.getSlots() && missing > 0; slot++)
                {
                    if (same.test(rack.getStackInSlot(slot)))
                    {
                        final ItemStack taken = rack.extractItem(slot, missing, false);
                        missing -= taken.getCount();
                        rack.insertItem(slot, ItemHandlerHelper.insertItemStacked(inventory, taken, false), false);
                    }
                }
            }
            complete &= missing <= 0;
        }
        return complete ? AIWorkerState.CRAFT : NO_CHANGE;
    }

    /** One craft: the inputs leave the worker's inventory, the output joins it and is booked as a delivery of the request. */
    public IAIState executeCraftingAction(final int toolSlot)
    {
        final IItemHandler inventory = worker.getItemHandlerCitizen();
        for (final ItemStorage input : currentRecipeStorage.getCleanedInput())
        {
            InventoryUtils.removeStackFromItemHandler(inventory, input.getItemStack(), input.getAmount());
        }
        final ItemStack output = currentRecipeStorage.getPrimaryOutput().copy();
        ItemHandlerHelper.insertItemStacked(inventory, output.copy(), false);
        currentRequest.addDelivery(output);
        recordCraftingBuildingStats(currentRequest, currentRecipeStorage);
        job.setCraftCounter(job.getCraftCounter() + 1);
        if (job.getCraftCounter() >= job.getMaxCraftingCount())
        {
            incrementActionsDone(getActionRewardForCraftingSuccess());
            return finalizeCraftingTask();
        }
        return AIWorkerState.GET_RECIPE;
    }

    protected int getActionRewardForCraftingSuccess()
    {
        return 1;
    }

    /** Swings the tool at a block; true once the hit is done. */
    protected boolean hitBlockWithToolInHand(final BlockPos blockToMine)
    {
        return blockToMine != null;
    }

    /** Ends the current crafting task: it leaves the queue and its request is RESOLVED; back to idle. */
    protected IAIState finalizeCraftingTask()
    {
        final IRequest<?> done = currentRequest;
        job.setCraftCounter(0);
        job.setProgress(0);
        currentRecipeStorage = null;
        currentRequest = null;
        if (done != null && job.getTaskQueue().remove(done.getId()))
        {
            requestManager().updateRequestState(done.getId(), RequestState.RESOLVED);
        }
        return AIWorkerState.IDLE;
    }

    /** Records a finished craft in the building statistics (none kept on the stand-in host). */
    protected void recordCraftingBuildingStats(final IRequest<?> request, final IRecipeStorage recipe)
    {
    }

    private IRequestManager requestManager()
    {
        return building.getColony().getRequestManager();
    }
}
