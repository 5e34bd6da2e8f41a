// Stand-in for MineColonies (com.minecolonies.api.util.InventoryUtils): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Counting, finding and removing items in item handlers and buildings. */
public final class InventoryUtils
{
    private InventoryUtils()
    {
    }

    /** Whether some non-empty slot of {@code handler} matches. */
    public static boolean hasItemInItemHandler(final IItemHandler handler, final Predicate<ItemStack> predicate)
    {
        if (handler == null)
        {
            return false;
        }
        for (int slot = 0; slot < handler.getSlots(); slot++)
        {
            final ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && predicate.test(stack))
            {
                return true;
            }
        }
        return false;
    }

    /** How many items in {@code handler} match. */
    public static int getItemCountInItemHandler(final IItemHandler handler, final Predicate<ItemStack> predicate)
    {
        int count = 0;
        if (handler == null)
        {
            return 0;
        }
        for (int slot = 0; slot < handler.getSlots(); slot++)
        {
            final ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && predicate.test(stack))
            {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Removes {@code count} items that are the same item with the same components as {@code stack}.
     * Removes nothing and returns false when fewer are present.
     */
    public static boolean removeStackFromItemHandler(final IItemHandler handler, final ItemStack stack, final int count)
    {
        if (handler == null || stack.isEmpty() || count <= 0)
        {
            return false;
        }
        final Predicate<ItemStack> same = s -> ItemStack.isSameItemSameComponents(s, stack);
        if (getItemCountInItemHandler(handler, same) < count)
        {
            return false;
        }
        int left = count;
        for (int slot = 0; slot < handler.getSlots() && left > 0; slot++)
        {
            final ItemStack inSlot = handler.getStackInSlot(slot);
            if (!inSlot.isEmpty() && same.test(inSlot))
            {
                left -= handler.extractItem(slot, Math.min(left, inSlot.getCount()), false).getCount();
            }
        }
        return left <= 0;
    }

    /** How many matching items the building's hut and containers hold. */
    public static int getCountFromBuilding(final IBuilding building, final Predicate<ItemStack> predicate)
    {
        if (building == null || building.getColony() == null || building.getColony().getWorld() == null)
        {
            return 0;
        }
        final Level level = building.getColony().getWorld();
        final Set<BlockPos> positions = new LinkedHashSet<>();
        positions.add(building.getPosition());
        positions.addAll(building.getContainers());
        int count = 0;
        for (final BlockPos pos : positions)
        {
            count += getItemCountInItemHandler(getItemHandlerAt(level, pos), predicate);
        }
        return count;
    }

    private static IItemHandler getItemHandlerAt(final Level level, final BlockPos pos)
    {
        final BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof AbstractTileEntityRack rack)
        {
            return rack.getInventory();
        }
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    /**
     * Puts a stack of {@code item} in the player's inventory: an existing one is kept, otherwise {@code supplier}
     * makes one; when the inventory is full the stack is dropped. {@code prefer} is accepted and not used here.
     */
    public static void getOrCreateItemAndPutToHotbarAndSelectOrDrop(
        final Item item, final Player player, final Supplier<ItemStack> supplier, final boolean prefer)
    {
        final var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
        {
            if (inventory.getItem(slot).is(item))
            {
                return;
            }
        }
        final ItemStack stack = supplier.get();
        if (!inventory.add(stack))
        {
            player.drop(stack, false);
        }
    }
}
