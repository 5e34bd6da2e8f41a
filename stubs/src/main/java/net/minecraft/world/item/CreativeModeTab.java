// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.CreativeModeTab): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: a title and the stacks shown in it. */
public class CreativeModeTab {
    private final Component title;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component title) {
        this.title = title;
    }

    public Component getDisplayName() {
        return title;
    }

    public List<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    /** Stand-in only: adds a stack to the tab's contents. */
    public void addDisplayItem(ItemStack stack) {
        displayItems.add(stack);
    }

    /** Receives the contents of a tab while it is built. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
