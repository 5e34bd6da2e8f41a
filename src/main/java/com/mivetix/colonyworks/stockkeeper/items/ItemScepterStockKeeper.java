package com.mivetix.colonyworks.stockkeeper.items;

import com.mivetix.colonyworks.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The Stock Keeper's scepter: a single item bound to one Stock Keeper hut by colony id and hut
 * position.
 */
public class ItemScepterStockKeeper extends Item {

    private static final String TAG_COLONY = "colony";
    private static final String TAG_BUILDING = "building";

    public ItemScepterStockKeeper(final Item.Properties properties) {
        super(properties);
    }

    /** A scepter bound to the Stock Keeper at {@code buildingId} of colony {@code colonyId}. */
    public static ItemStack createConfiguredScepter(final int colonyId, final BlockPos buildingId) {
        final ItemStack stack = new ItemStack(ModItems.SCEPTER_STOCKKEEPER.get());
        // The binding rides in the stack's custom data, so it survives saving and moving the item.
        final CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_COLONY, colonyId);
        tag.put(TAG_BUILDING, NbtUtils.writeBlockPos(buildingId));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
