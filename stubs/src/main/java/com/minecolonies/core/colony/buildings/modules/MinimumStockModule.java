// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.MinimumStockModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.crafting.ItemStorage;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

/** Items the building keeps a minimum quantity of (in stacks). */
public class MinimumStockModule extends AbstractBuildingModule implements IPersistentModule
{
    private static final String TAG_STOCK = "minstock";
    private static final String TAG_QTY = "quantity";

    private final Map<ItemStorage, Integer> minimumStock = new LinkedHashMap<>();

    public void addMinimumStock(final ItemStack itemStack, final int quantity)
    {
        minimumStock.put(new ItemStorage(itemStack.copyWithCount(1)), quantity);
        markDirty();
    }

    public void removeMinimumStock(final ItemStack itemStack)
    {
        minimumStock.remove(new ItemStorage(itemStack.copyWithCount(1)));
        markDirty();
    }

    public boolean isStocked(final ItemStack stack)
    {
        return minimumStock.containsKey(new ItemStorage(stack.copyWithCount(1)));
    }

    public Map<ItemStorage, Integer> getMinimumStock()
    {
        return minimumStock;
    }

    @Override
    public void serializeNBT(final HolderLookup.Provider provider, final CompoundTag compound)
    {
        final ListTag list = new ListTag();
        for (final Map.Entry<ItemStorage, Integer> entry : minimumStock.entrySet())
        {
            final CompoundTag item = new CompoundTag();
            item.put("stack", entry.getKey().getItemStack().save(provider));
            item.putInt(TAG_QTY, entry.getValue());
            list.add(item);
        }
        compound.put(TAG_STOCK, list);
    }

    @Override
    public void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound)
    {
        minimumStock.clear();
        final ListTag list = compound.getList(TAG_STOCK, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++)
        {
            final CompoundTag item = list.getCompound(i);
            final ItemStack stack = ItemStack.parseOptional(provider, item.getCompound("stack"));
            if (!stack.isEmpty())
            {
                minimumStock.put(new ItemStorage(stack), item.getInt(TAG_QTY));
            }
        }
    }
}
