// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.IDeliverable): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

/** A requestable met by delivering matching items. */
public interface IDeliverable extends IRequestable {
    /** Whether the stack is of a kind this request accepts (its count is not checked). */
    boolean matches(ItemStack stack);

    /** How many items are wanted. */
    int getCount();

    /** How many items are enough to count as delivered. */
    int getMinimumCount();

    /** The stack that was delivered, or {@code ItemStack.EMPTY}. */
    ItemStack getResult();

    void setResult(ItemStack result);

    /** The same requestable asking for {@code newCount} items. */
    IDeliverable copyWithCount(int newCount);
}
