// Stand-in for Structurize (com.ldtteam.structurize.client.gui.WindowSelectRes): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.structurize.client.gui;

import com.ldtteam.blockui.views.BOWindow;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A window to pick an item (and a quantity) from a list. {@link #select} stands for the player's choice:
 * it hands the stack and quantity to the callback, closes this window and opens the origin window again.
 */
public class WindowSelectRes extends BOWindow {
    @Nullable
    private final BOWindow origin;
    private final Component title;
    @Nullable
    private final ItemStack preselected;
    private final List<ItemStack> items;
    private final BiConsumer<ItemStack, Integer> consumer;
    private final boolean showQuantity;
    @Nullable
    private final Component quantityLabel;

    public WindowSelectRes(@Nullable final BOWindow origin, final Component title, @Nullable final ItemStack preselected,
                           final List<ItemStack> items, final BiConsumer<ItemStack, Integer> consumer) {
        this(origin, title, preselected, items, consumer, false, null);
    }

    public WindowSelectRes(@Nullable final BOWindow origin, final Component title, @Nullable final ItemStack preselected,
                           final List<ItemStack> items, final BiConsumer<ItemStack, Integer> consumer,
                           final boolean showQuantity, @Nullable final Component quantityLabel) {
        this.origin = origin;
        this.title = title;
        this.preselected = preselected;
        this.items = items;
        this.consumer = consumer;
        this.showQuantity = showQuantity;
        this.quantityLabel = quantityLabel;
    }

    public Component getTitle() {
        return title;
    }

    @Nullable
    public ItemStack getPreselected() {
        return preselected;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public boolean showsQuantity() {
        return showQuantity;
    }

    @Nullable
    public Component getQuantityLabel() {
        return quantityLabel;
    }

    public void select(final ItemStack stack, final int quantity) {
        consumer.accept(stack, quantity);
        close();
        if (origin != null) {
            origin.open();
        }
    }
}
