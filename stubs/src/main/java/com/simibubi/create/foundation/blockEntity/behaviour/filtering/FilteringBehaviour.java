// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour.filtering;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.world.item.ItemStack;

/** A one-item filter with an optional amount ("up to" or "exactly"). */
public class FilteringBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FilteringBehaviour> TYPE = new BehaviourType<>("filtering");

    private ItemStack filter = ItemStack.EMPTY;
    private final boolean countVisible;
    public int count;
    public boolean upTo = true;

    public FilteringBehaviour(SmartBlockEntity be, boolean countVisible) {
        super(be);
        this.countVisible = countVisible;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public boolean isCountVisible() {
        return countVisible;
    }

    /** Sets the filter to one of the stack's item (empty clears it). */
    public boolean setFilter(ItemStack stack) {
        filter = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        blockEntity.setChanged();
        return true;
    }

    public ItemStack getFilter() {
        return filter;
    }

    /** Whether the stack passes: an empty filter passes everything. */
    public boolean test(ItemStack stack) {
        return filter.isEmpty() || ItemStack.isSameItemSameComponents(filter, stack);
    }
}
