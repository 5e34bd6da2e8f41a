// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.Stack): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** A request for {@code count} items like {@code stack} (at least {@code minCount} accepted). */
public class Stack extends AbstractDeliverable {
    private static final String TAG_STACK = "Stack";
    private static final String TAG_MATCH_DAMAGE = "MatchDamage";
    private static final String TAG_MATCH_COMPONENTS = "MatchComponents";
    private static final String TAG_RESOLVE_BY_BUILDING = "CanBeResolvedByBuilding";
    private static final String TAG_COUNT = "Count";
    private static final String TAG_MIN_COUNT = "MinCount";
    private static final String TAG_RESULT = "Result";

    private final ItemStack theStack;
    private final boolean matchDamage;
    private final boolean matchComponents;
    private boolean canBeResolvedByBuilding = true;

    public Stack(final ItemStack stack, final int count, final int minCount) {
        this(stack, true, true, ItemStack.EMPTY, count, minCount);
    }

    /**
     * @param matchDamage     kept for callers; damage is an item component here, so it is compared with the components
     * @param matchComponents compare item and components ({@code false}: the item alone)
     */
    public Stack(final ItemStack stack, final boolean matchDamage, final boolean matchComponents, final ItemStack result,
            final int count, final int minCount) {
        super(count, minCount, result);
        this.theStack = stack;
        this.matchDamage = matchDamage;
        this.matchComponents = matchComponents;
    }

    public ItemStack getStack() {
        return theStack;
    }

    @Override
    protected boolean matchesItem(final ItemStack stack) {
        return matchComponents ? ItemStack.isSameItemSameComponents(theStack, stack) : ItemStack.isSameItem(theStack, stack);
    }

    public boolean canBeResolvedByBuilding() {
        return canBeResolvedByBuilding;
    }

    public void setCanBeResolvedByBuilding(final boolean canBeResolvedByBuilding) {
        this.canBeResolvedByBuilding = canBeResolvedByBuilding;
    }

    public static CompoundTag serialize(final HolderLookup.Provider provider, final IFactoryController controller, final Stack input) {
        final CompoundTag tag = new CompoundTag();
        tag.put(TAG_STACK, input.theStack.saveOptional(provider));
        tag.putBoolean(TAG_MATCH_DAMAGE, input.matchDamage);
        tag.putBoolean(TAG_MATCH_COMPONENTS, input.matchComponents);
        tag.putBoolean(TAG_RESOLVE_BY_BUILDING, input.canBeResolvedByBuilding);
        tag.putInt(TAG_COUNT, input.getCount());
        tag.putInt(TAG_MIN_COUNT, input.getMinimumCount());
        if (input.getResult() != null && !input.getResult().isEmpty()) {
            tag.put(TAG_RESULT, input.getResult().saveOptional(provider));
        }
        return tag;
    }

    public static Stack deserialize(final HolderLookup.Provider provider, final IFactoryController controller, final CompoundTag tag) {
        final ItemStack result = tag.contains(TAG_RESULT) ? ItemStack.parseOptional(provider, tag.getCompound(TAG_RESULT)) : ItemStack.EMPTY;
        final Stack stack = new Stack(ItemStack.parseOptional(provider, tag.getCompound(TAG_STACK)), tag.getBoolean(TAG_MATCH_DAMAGE),
                tag.getBoolean(TAG_MATCH_COMPONENTS), result, tag.getInt(TAG_COUNT), tag.getInt(TAG_MIN_COUNT));
        stack.setCanBeResolvedByBuilding(!tag.contains(TAG_RESOLVE_BY_BUILDING) || tag.getBoolean(TAG_RESOLVE_BY_BUILDING));
        return stack;
    }

    public static void serialize(final IFactoryController controller, final RegistryFriendlyByteBuf buffer, final Stack input) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, input.theStack);
        buffer.writeBoolean(input.matchDamage);
        buffer.writeBoolean(input.matchComponents);
        buffer.writeBoolean(input.canBeResolvedByBuilding);
        buffer.writeInt(input.getCount());
        buffer.writeInt(input.getMinimumCount());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, input.getResult() == null ? ItemStack.EMPTY : input.getResult());
    }

    public static Stack deserialize(final IFactoryController controller, final RegistryFriendlyByteBuf buffer) {
        final ItemStack item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final boolean matchDamage = buffer.readBoolean();
        final boolean matchComponents = buffer.readBoolean();
        final boolean byBuilding = buffer.readBoolean();
        final int count = buffer.readInt();
        final int minCount = buffer.readInt();
        final Stack stack = new Stack(item, matchDamage, matchComponents, ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), count, minCount);
        stack.setCanBeResolvedByBuilding(byBuilding);
        return stack;
    }

    @Override
    public Stack copyWithCount(final int newCount) {
        final Stack copy = new Stack(theStack, matchDamage, matchComponents, getResult(), newCount, minCountFor(newCount));
        copy.setCanBeResolvedByBuilding(canBeResolvedByBuilding);
        return copy;
    }

    @Override
    public String toString() {
        return "Stack{" + getCount() + "x " + theStack + "}";
    }
}
