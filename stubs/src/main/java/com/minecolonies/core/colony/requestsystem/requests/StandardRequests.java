// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.requests.StandardRequests): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.requests;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Burnable;
import com.minecolonies.api.colony.requestsystem.requestable.Food;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** The request classes the standard requestables map to. */
public final class StandardRequests {
    private StandardRequests() {
    }

    public static class ItemStackRequest extends AbstractRequest<Stack> {
        public ItemStackRequest(final IRequester requester, final IToken<?> token, final RequestState state, final Stack requested) {
            super(requester, token, state, requested);
        }

        @Override
        public List<ItemStack> getDisplayStacks() {
            return List.of(getRequest().getStack());
        }
    }

    public static class ItemStackListRequest extends AbstractRequest<StackList> {
        public ItemStackListRequest(final IRequester requester, final IToken<?> token, final RequestState state, final StackList requested) {
            super(requester, token, state, requested);
        }

        @Override
        public List<ItemStack> getDisplayStacks() {
            return getRequest().getStacks();
        }
    }

    /**
     * Unlike MineColonies, where the tag, tool, food and burnable requests each list their
     * matching items as display stacks, these four stub classes add only a constructor. Their
     * display stacks are whatever the base class gives.
     */
    public static class ItemTagRequest extends AbstractRequest<RequestTag> {
        public ItemTagRequest(final IRequester requester, final IToken<?> token, final RequestState state, final RequestTag requested) {
            super(requester, token, state, requested);
        }
    }

    public static class ToolRequest extends AbstractRequest<Tool> {
        public ToolRequest(final IRequester requester, final IToken<?> token, final RequestState state, final Tool requested) {
            super(requester, token, state, requested);
        }
    }

    public static class FoodRequest extends AbstractRequest<Food> {
        public FoodRequest(final IRequester requester, final IToken<?> token, final RequestState state, final Food requested) {
            super(requester, token, state, requested);
        }
    }

    public static class BurnableRequest extends AbstractRequest<Burnable> {
        public BurnableRequest(final IRequester requester, final IToken<?> token, final RequestState state, final Burnable requested) {
            super(requester, token, state, requested);
        }
    }

    public static class DeliveryRequest extends AbstractRequest<Delivery> {
        public DeliveryRequest(final IRequester requester, final IToken<?> token, final RequestState state, final Delivery requested) {
            super(requester, token, state, requested);
        }

        @Override
        public List<ItemStack> getDisplayStacks() {
            return List.of(getRequest().getStack());
        }
    }
}
