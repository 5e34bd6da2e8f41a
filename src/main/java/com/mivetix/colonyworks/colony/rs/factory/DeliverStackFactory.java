/*
 * Builds DeliverStack requestables from item stacks for the request system's factory controller
 * and hands every save, load and network round-trip straight to static methods on DeliverStack.
 * The two type tokens tell the controller that this factory takes an ItemStack and yields a
 * DeliverStack. The serialization id comes from the constructor and is handed back unchanged by
 * getSerializationId.
 */
package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.requestable.DeliverStack;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for {@link DeliverStack} requestables. A new one asks for the whole given stack; saving
 * and syncing go through the requestable's own static serializers.
 */
public final class DeliverStackFactory implements IFactory<ItemStack, DeliverStack> {

    /**
     * Chosen by whoever constructs the factory and never changed afterwards.
     */
    private final short serializationId;

    public DeliverStackFactory(final short serializationId) {
        this.serializationId = serializationId;
    }

    @NotNull
    @Override
    public TypeToken<? extends DeliverStack> getFactoryOutputType() {
        return TypeToken.of(DeliverStack.class);
    }

    @NotNull
    @Override
    public TypeToken<? extends ItemStack> getFactoryInputType() {
        // Declares ItemStack as the accepted input, matching the stack parameter of
        // getNewInstance.
        return TypeToken.of(ItemStack.class);
    }

    /** The whole stack is wanted: its count is both the count and the minimum count. */
    @NotNull
    @Override
    public DeliverStack getNewInstance(@NotNull final IFactoryController factoryController,
                                       @NotNull final ItemStack stack,
                                       @NotNull final Object... context) throws IllegalArgumentException {
        // The context arguments are not read, so extra values passed in have no effect on the
        // result.
        return new DeliverStack(stack, stack.getCount(), stack.getCount());
    }

    @NotNull
    @Override
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                 @NotNull final IFactoryController controller,
                                 @NotNull final DeliverStack deliverStack) {
        // Saving to NBT needs the registry provider; the buffer overloads below take none, since a
        // RegistryFriendlyByteBuf carries registry access itself.
        return DeliverStack.serialize(provider, controller, deliverStack);
    }

    @NotNull
    @Override
    public DeliverStack deserialize(@NotNull final HolderLookup.Provider provider,
                                    @NotNull final IFactoryController controller,
                                    @NotNull final CompoundTag nbt) {
        return DeliverStack.deserialize(provider, controller, nbt);
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final DeliverStack deliverStack,
                          @NotNull final RegistryFriendlyByteBuf buffer) {
        // The buffer overload of DeliverStack.serialize takes the buffer before the requestable,
        // the reverse of this method's parameter order.
        DeliverStack.serialize(controller, buffer, deliverStack);
    }

    @NotNull
    @Override
    public DeliverStack deserialize(@NotNull final IFactoryController controller,
                                    @NotNull final RegistryFriendlyByteBuf buffer) {
        return DeliverStack.deserialize(controller, buffer);
    }

    @Override
    public short getSerializationId() {
        // Returned exactly as passed to the constructor.
        return serializationId;
    }
}
