// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.entity.ai.workers.crafting;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJobCrafter;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.NotNull;

/** Crafter AI: works the current recipe of the current request one craft at a time. */
public abstract class AbstractEntityAICrafting<J extends AbstractJobCrafter<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B>
{
    /** Result meaning "stay in the current state". */
    protected static final IAIState NO_CHANGE = null;

    /** The recipe being crafted (null when none). */
    protected IRecipeStorage currentRecipeStorage;
    /** The request being worked (null when none). */
    protected IRequest<?> currentRequest;

    protected AbstractEntityAICrafting(@NotNull final J job)
    {
        super(job);
        registerTargets(new AITarget<>(AIWorkerState.IDLE, this::idle, IDLE_TICK_RATE));
    }

    /** Ticks between two checks of the idle state. */
    private static final int IDLE_TICK_RATE = 20;

    /** The idle state's work (registered on IDLE); stays idle by default. */
    protected IAIState idle()
    {
        return NO_CHANGE;
    }

    /** One craft step; counts the craft and finishes the task once the count is reached. */
    public IAIState executeCraftingAction(final int toolSlot)
    {
        if (currentRecipeStorage == null)
        {
            return AIWorkerState.IDLE;
        }
        job.setCraftCounter(job.getCraftCounter() + 1);
        if (job.getCraftCounter() >= job.getMaxCraftingCount())
        {
            incrementActionsDone(getActionRewardForCraftingSuccess());
            return finalizeCraftingTask();
        }
        return NO_CHANGE;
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

    /** Ends the current crafting task and goes back to idle. */
    protected IAIState finalizeCraftingTask()
    {
        job.setCraftCounter(0);
        job.setProgress(0);
        currentRecipeStorage = null;
        currentRequest = null;
        return AIWorkerState.IDLE;
    }

    /** Records a finished craft in the building statistics (none kept on the stand-in host). */
    protected void recordCraftingBuildingStats(final IRequest<?> request, final IRecipeStorage recipe)
    {
    }
}
