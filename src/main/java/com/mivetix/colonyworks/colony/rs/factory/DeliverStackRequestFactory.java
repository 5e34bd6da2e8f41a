/*
 * Builds DeliverStackRequest objects for the request manager and converts them to and from NBT for
 * saving and a registry-aware byte buffer for syncing. Each form has a writer and a reader that
 * must agree: the NBT pair matches fields by key, while the buffer pair matches them only by
 * position, so a field added to one side must be added to the other at the same point. In both
 * forms the parent is optional. Children and deliveries are rebuilt one at a time through addChild
 * and addDelivery on a request constructed from token, requester, state and requestable.
 */
package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.request.DeliverStackRequest;
import com.mivetix.colonyworks.colony.rs.requestable.DeliverStack;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequestFactory;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for {@link DeliverStackRequest}s. The request manager builds one for every
 * {@link DeliverStack} it is asked for, through the requestable-to-request mapping. Saving keeps
 * the token, requester, state, requestable, parent, children and the items delivered so far.
 */
public final class DeliverStackRequestFactory implements IRequestFactory<DeliverStack, DeliverStackRequest> {

    /** Keys written into saved data; renaming one breaks loading existing saves. */
    private static final String TAG_TOKEN = "token";
    private static final String TAG_REQUESTER = "requester";
    private static final String TAG_STATE = "state";
    private static final String TAG_REQUESTED = "requested";
    private static final String TAG_PARENT = "parent";
    private static final String TAG_CHILDREN = "children";
    private static final String TAG_DELIVERIES = "deliveries";
    private static final String TAG_STACK = "stack";
    private static final String TAG_COUNT = "count";

    /**
     * Fixed at construction and returned unchanged by getSerializationId.
     */
    private final short serializationId;

    public DeliverStackRequestFactory(final short serializationId) {
        this.serializationId = serializationId;
    }

    @NotNull
    @Override
    public TypeToken<? extends DeliverStackRequest> getFactoryOutputType() {
        return TypeToken.of(DeliverStackRequest.class);
    }

    @NotNull
    @Override
    public TypeToken<? extends DeliverStack> getFactoryInputType() {
        return TypeToken.of(DeliverStack.class);
    }

    @NotNull
    @Override
    public DeliverStackRequest getNewInstance(@NotNull final DeliverStack input,
                                              @NotNull final IRequester requester,
                                              @NotNull final IToken<?> token,
                                              @NotNull final RequestState initialState) {
        // Only requester, token, state and requestable are set here; parent, children and
        // deliveries are attached separately through setParent, addChild and addDelivery.
        return new DeliverStackRequest(requester, token, initialState, input);
    }

    @NotNull
    @Override
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                 @NotNull final IFactoryController controller,
                                 @NotNull final DeliverStackRequest request) {
        final CompoundTag compound = new CompoundTag();
        compound.put(TAG_TOKEN, controller.serializeTag(provider, request.getId()));
        compound.put(TAG_REQUESTER, controller.serializeTag(provider, request.getRequester()));
        // Stored by enum name, so RequestState.valueOf in deserialize throws if a saved name no
        // longer matches a constant.
        compound.putString(TAG_STATE, request.getState().name());
        compound.put(TAG_REQUESTED, DeliverStack.serialize(provider, controller, request.getRequest()));
        // The parent key is present only for requests with a parent, which is why deserialize
        // checks contains before reading it.
        if (request.getParent() != null) {
            compound.put(TAG_PARENT, controller.serializeTag(provider, request.getParent()));
        }
        // The children list is written even when empty, so loading always finds one.
        final ListTag children = new ListTag();
        for (final IToken<?> child : request.getChildren()) {
            children.add(controller.serializeTag(provider, child));
        }
        compound.put(TAG_CHILDREN, children);
        final ListTag deliveries = new ListTag();
        for (final ItemStack delivered : request.getDeliveries()) {
            // The stack codec limits counts, so a count-1 copy is saved and the count beside it.
            final CompoundTag entry = new CompoundTag();
            entry.put(TAG_STACK, delivered.copyWithCount(1).saveOptional(provider));
            // Example: 200 cobblestone delivered is saved as a one-item stack with count 200, and
            // deserialize sets the count back to 200.
            entry.putInt(TAG_COUNT, delivered.getCount());
            deliveries.add(entry);
        }
        compound.put(TAG_DELIVERIES, deliveries);
        return compound;
    }

    @NotNull
    @Override
    public DeliverStackRequest deserialize(@NotNull final HolderLookup.Provider provider,
                                           @NotNull final IFactoryController controller,
                                           @NotNull final CompoundTag nbt) {
        final IToken<?> token = controller.deserializeTag(provider, nbt.getCompound(TAG_TOKEN));
        final IRequester requester = controller.deserializeTag(provider, nbt.getCompound(TAG_REQUESTER));
        // The request is constructed with its requestable first; parent, children and deliveries
        // are attached after it, in the same order the writer saved them.
        final DeliverStackRequest request = new DeliverStackRequest(requester, token,
                RequestState.valueOf(nbt.getString(TAG_STATE)),
                DeliverStack.deserialize(provider, controller, nbt.getCompound(TAG_REQUESTED)));
        if (nbt.contains(TAG_PARENT)) {
            request.setParent(controller.deserializeTag(provider, nbt.getCompound(TAG_PARENT)));
        }
        // getList returns an empty list when the key is missing or holds another tag type, so such
        // a save loads with no children.
        final ListTag children = nbt.getList(TAG_CHILDREN, Tag.TAG_COMPOUND);
        for (int i = 0; i < children.size(); i++) {
            request.addChild(controller.deserializeTag(provider, children.getCompound(i)));
        }
        final ListTag deliveries = nbt.getList(TAG_DELIVERIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < deliveries.size(); i++) {
            final CompoundTag entry = deliveries.getCompound(i);
            final ItemStack delivered = ItemStack.parseOptional(provider, entry.getCompound(TAG_STACK));
            // parseOptional yields an empty stack for an item it cannot read; those entries are
            // skipped rather than added as deliveries.
            if (!delivered.isEmpty()) {
                // Restores the real count, replacing the 1 that was saved with the stack.
                delivered.setCount(entry.getInt(TAG_COUNT));
                request.addDelivery(delivered);
            }
        }
        return request;
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final DeliverStackRequest request,
                          @NotNull final RegistryFriendlyByteBuf buffer) {
        // The buffer deserialize reads these in this same order.
        controller.serialize(buffer, request.getId());
        controller.serialize(buffer, request.getRequester());
        buffer.writeEnum(request.getState());
        DeliverStack.serialize(controller, buffer, request.getRequest());
        // A presence flag goes first so the reader knows whether a parent token follows.
        buffer.writeBoolean(request.getParent() != null);
        if (request.getParent() != null) {
            controller.serialize(buffer, request.getParent());
        }
        // Children and deliveries are each sent as a VarInt length followed by that many entries,
        // which the reader loops over.
        buffer.writeVarInt(request.getChildren().size());
        for (final IToken<?> child : request.getChildren()) {
            controller.serialize(buffer, child);
        }
        buffer.writeVarInt(request.getDeliveries().size());
        for (final ItemStack delivered : request.getDeliveries()) {
            // Over the network the stack codec carries the count itself, so no separate count is
            // written as in the NBT form.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, delivered);
        }
    }

    @NotNull
    @Override
    public DeliverStackRequest deserialize(@NotNull final IFactoryController controller,
                                           @NotNull final RegistryFriendlyByteBuf buffer) {
        final IToken<?> token = controller.deserialize(buffer);
        final IRequester requester = controller.deserialize(buffer);
        // writeEnum sends the constant's ordinal, so both ends need the RequestState constants in
        // the same order.
        final RequestState state = buffer.readEnum(RequestState.class);
        final DeliverStackRequest request = new DeliverStackRequest(requester, token, state,
                DeliverStack.deserialize(controller, buffer));
        // Reads the flag written before the parent; false means no parent token follows.
        if (buffer.readBoolean()) {
            request.setParent(controller.deserialize(buffer));
        }
        final int children = buffer.readVarInt();
        for (int i = 0; i < children; i++) {
            request.addChild(controller.deserialize(buffer));
        }
        final int deliveries = buffer.readVarInt();
        for (int i = 0; i < deliveries; i++) {
            // Unlike the NBT reader, decoded stacks are added as they come, with no check for
            // empty ones.
            request.addDelivery(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
        }
        return request;
    }

    @Override
    public short getSerializationId() {
        // Returned exactly as given to the constructor.
        return serializationId;
    }
}
