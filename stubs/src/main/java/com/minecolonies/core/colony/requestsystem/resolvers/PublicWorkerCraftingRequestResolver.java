// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.resolvers.PublicWorkerCraftingRequestResolver): plain replacement for the stand-in host.
package com.minecolonies.core.colony.requestsystem.resolvers;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.colony.jobs.AbstractJobCrafter;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractCraftingRequestResolver;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A crafting module's public crafter: takes a colony request for an item one of the module's recipes makes, while
 * its building has a crafter, and queues it as that crafter's task. The crafter sets it RESOLVED when done; each
 * crafted stack is then delivered from the building to the requester.
 */
public class PublicWorkerCraftingRequestResolver extends AbstractCraftingRequestResolver<IDeliverable>
{
    private final AbstractCraftingBuildingModule module;

    public PublicWorkerCraftingRequestResolver(@NotNull final ILocation location, @NotNull final IToken<?> token,
        final AbstractCraftingBuildingModule module)
    {
        super(location, token, true);
        this.module = module;
    }

    @NotNull
    @Override
    public TypeToken<? extends IDeliverable> getRequestType()
    {
        return TypeToken.of(IDeliverable.class);
    }

    @Override
    public boolean canResolveRequest(@NotNull final IRequestManager manager, final IRequest<? extends IDeliverable> request)
    {
        return crafter() != null && module.getFirstRecipe(request.getRequest()::matches) != null;
    }

    @Override
    public List<IToken<?>> attemptResolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends IDeliverable> request)
    {
        // Returns no sub-requests in this stub, so the recipe's inputs are never requested;
        // MineColonies' crafting resolver requests the missing ingredients here.
        return List.of();
    }

    @Override
    public void resolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends IDeliverable> request)
    {
        crafter().getTaskQueue().add(request.getId());
    }

    @Override
    public List<IRequest<?>> getFollowupRequestForCompletion(@NotNull final IRequestManager manager,
        @NotNull final IRequest<? extends IDeliverable> completedRequest)
    {
        final List<IRequest<?>> deliveries = new ArrayList<>();
        for (final ItemStack stack : completedRequest.getDeliveries())
        {
            final Delivery delivery = new Delivery(getLocation(), completedRequest.getRequester().getLocation(), stack.copy(), 0);
            deliveries.add(manager.getRequestForToken(manager.createRequest(this, delivery)));
        }
        return deliveries;
    }

    @Override
    public void onAssignedRequestBeingCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends IDeliverable> request)
    {
    }

    @Override
    public void onAssignedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends IDeliverable> request)
    {
        final AbstractJobCrafter<?, ?> crafter = crafter();
        if (crafter != null)
        {
            crafter.getTaskQueue().remove(request.getId());
        }
    }

    @Override
    public void onRequestedRequestComplete(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request)
    {
    }

    @Override
    public void onRequestedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request)
    {
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    /** The crafter working in the module's building, or null while it has none. */
    private AbstractJobCrafter<?, ?> crafter()
    {
        for (final ICitizenData citizen : module.getBuilding().getAllAssignedCitizen())
        {
            if (citizen.getJob() instanceof AbstractJobCrafter<?, ?> job)
            {
                return job;
            }
        }
        return null;
    }
}
