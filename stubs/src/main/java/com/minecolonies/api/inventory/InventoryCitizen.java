// Stand-in for MineColonies (com.minecolonies.api.inventory.InventoryCitizen): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

/** A citizen's inventory: a plain item handler of fixed size. */
public class InventoryCitizen extends ItemStackHandler
{
    public InventoryCitizen(final int size)
    {
        super(size);
    }
}
