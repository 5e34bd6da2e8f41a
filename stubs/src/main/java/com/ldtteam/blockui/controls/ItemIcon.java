// Stand-in for BlockUI (com.ldtteam.blockui.controls.ItemIcon): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;
import net.minecraft.world.item.ItemStack;

/** Shows one item stack ({@code <itemicon>} in a layout). */
public class ItemIcon extends Pane {
    private ItemStack item = ItemStack.EMPTY;

    public ItemIcon() {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(final ItemStack item) {
        this.item = item == null ? ItemStack.EMPTY : item;
    }
}
