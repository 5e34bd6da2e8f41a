/*
 * Describes an amount of one item to deliver: a template stack, the count wanted and the minimum
 * count accepted, plus a result stack that setResult replaces. Matching and equality compare item
 * and data components only, never the template's own count. Saved data and network sync go through
 * two static serialize and deserialize pairs. The network form always writes the result, while the
 * saved form writes it only when it is not empty. Both rebuild the object through the constructor,
 * which copies the stack.
 */
package com.mivetix.colonyworks.colony.rs.requestable;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * "Deliver this stack": {@code count} items matching {@code stack} (same item and components),
 * of which {@code minimumCount} are enough. A type of its own, beside MineColonies' Stack, so that
 * requests of it can be matched to ColonyWorks resolvers alone. Saved through
 * {@link com.mivetix.colonyworks.colony.rs.factory.DeliverStackFactory}.
 */
public final class DeliverStack implements IDeliverable {

    /** Keys written into saved data; renaming one breaks loading existing saves. */
    private static final String TAG_STACK = "stack";
    private static final String TAG_COUNT = "count";
    private static final String TAG_MIN_COUNT = "min_count";
    private static final String TAG_RESULT = "result";

    /**
     * Built once and used to collect the supertypes below.
     */
    private static final TypeToken<DeliverStack> TYPE_TOKEN = TypeToken.of(DeliverStack.class);
    /** Every supertype, so resolvers registered for IDeliverable or IRequestable also see it. */
    private static final Set<TypeToken<?>> SUPER_CLASSES = TYPE_TOKEN.getTypes().stream()
            .filter(type -> !type.equals(TYPE_TOKEN))
            .collect(Collectors.toUnmodifiableSet());

    @NotNull private final ItemStack stack;
    private final int count;
    private final int minimumCount;
    /**
     * Starts empty and is not final because setResult replaces it after construction. equals and
     * hashCode ignore it.
     */
    @NotNull private ItemStack result = ItemStack.EMPTY;

    public DeliverStack(@NotNull final ItemStack stack, final int count, final int minimumCount) {
        // A copy, so later changes to the caller's stack do not alter the request.
        this.stack = stack.copy();
        this.count = count;
        this.minimumCount = minimumCount;
    }

    @NotNull
    public ItemStack getStack() {
        return stack;
    }

    @Override
    public boolean matches(@NotNull final ItemStack other) {
        // The other stack's count is not compared, so a stack of 1 matches just as a stack of 64
        // does.
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return minimumCount;
    }

    @NotNull
    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(@NotNull final ItemStack result) {
        this.result = result;
    }

    /** The same stack with a new count; the result is not carried over. */
    @Override
    public DeliverStack copyWithCount(final int newCount) {
        // The constructor copies the stack again and minimumCount is kept as it is. For example,
        // copyWithCount(32) on a request for 64 with a minimum of 16 gives 32 with a minimum of 16
        // and an empty result.
        return new DeliverStack(stack, newCount, minimumCount);
    }

    @Override
    public Set<TypeToken<?>> getSuperClasses() {
        return SUPER_CLASSES;
    }

    public static CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                        @NotNull final IFactoryController controller,
                                        @NotNull final DeliverStack input) {
        final CompoundTag compound = new CompoundTag();
        // saveOptional also writes an empty stack, so an empty template comes back as empty
        // through parseOptional.
        compound.put(TAG_STACK, input.stack.saveOptional(provider));
        compound.putInt(TAG_COUNT, input.count);
        compound.putInt(TAG_MIN_COUNT, input.minimumCount);
        // An empty result is left out of the tag, and deserialize then keeps the field's EMPTY
        // default.
        if (!input.result.isEmpty()) {
            compound.put(TAG_RESULT, input.result.saveOptional(provider));
        }
        return compound;
    }

    public static DeliverStack deserialize(@NotNull final HolderLookup.Provider provider,
                                           @NotNull final IFactoryController controller,
                                           @NotNull final CompoundTag compound) {
        // getInt returns 0 for a missing key, so a tag without counts yields a count and a minimum
        // of 0.
        final DeliverStack deliverStack = new DeliverStack(
                ItemStack.parseOptional(provider, compound.getCompound(TAG_STACK)),
                compound.getInt(TAG_COUNT),
                compound.getInt(TAG_MIN_COUNT));
        if (compound.contains(TAG_RESULT)) {
            deliverStack.setResult(ItemStack.parseOptional(provider, compound.getCompound(TAG_RESULT)));
        }
        return deliverStack;
    }

    public static void serialize(@NotNull final IFactoryController controller,
                                 @NotNull final RegistryFriendlyByteBuf buffer,
                                 @NotNull final DeliverStack input) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, input.stack);
        buffer.writeInt(input.count);
        buffer.writeInt(input.minimumCount);
        // The result is always encoded, empty or not, so the reader decodes it without a check.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, input.result);
    }

    public static DeliverStack deserialize(@NotNull final IFactoryController controller,
                                           @NotNull final RegistryFriendlyByteBuf buffer) {
        final ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        // Java evaluates arguments left to right, so the first readInt is the count and the second
        // is minimumCount, the order serialize wrote them.
        final DeliverStack deliverStack = new DeliverStack(stack, buffer.readInt(), buffer.readInt());
        deliverStack.setResult(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
        return deliverStack;
    }

    @Override
    public boolean equals(final Object o) {
        // The result and the template's own count are both left out, so two requests for 64 iron
        // ingots with different results are equal.
        return o instanceof DeliverStack other && count == other.count && minimumCount == other.minimumCount
                && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        // Only the item is hashed. Stacks that pass isSameItemSameComponents share an item, so
        // equal objects still have equal hashes, and components are left to equals.
        return Objects.hash(stack.getItem(), count, minimumCount);
    }

    @Override
    public String toString() {
        return "DeliverStack[" + count + " (min " + minimumCount + ") " + stack + "]";
    }
}
