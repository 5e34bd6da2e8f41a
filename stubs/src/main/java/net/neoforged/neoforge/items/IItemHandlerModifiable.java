// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.items.IItemHandlerModifiable): plain replacement for the stand-in host.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
