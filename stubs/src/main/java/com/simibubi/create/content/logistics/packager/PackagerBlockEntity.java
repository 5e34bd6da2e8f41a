// Stand-in for Create 6 (com.simibubi.create.content.logistics.packager.PackagerBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.blockEntity.LoadedBlockEntities;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.InvManipulationBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Packs items from the inventory behind it (opposite its {@code FACING}; below it when it has none)
 * and unpacks boxes into that inventory. Packagers that have a level are listed by {@link #loaded()}.
 */
public class PackagerBlockEntity extends SmartBlockEntity {
    private static final LoadedBlockEntities<PackagerBlockEntity> LOADED = new LoadedBlockEntities<>();

    public final InvManipulationBehaviour targetInventory;
    /** The packager's own address; boxes sent to it are unpacked here. Empty when it has none. */
    public String address = "";
    /** Boxes that are waiting here: sent without a reachable destination, or not unpackable. */
    public final List<ItemStack> heldBoxes = new ArrayList<>();

    public PackagerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        targetInventory = attach(new InvManipulationBehaviour(this, be -> facing(be.getBlockState()).getOpposite()));
    }

    private static Direction facing(BlockState state) {
        return state.getOptionalValue(BlockStateProperties.FACING).orElse(Direction.UP);
    }

    @Override
    public void initialize() {
        super.initialize();
        LOADED.add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        LOADED.remove(this);
    }

    /** The packagers that currently have a level. */
    public static List<PackagerBlockEntity> loaded() {
        return LOADED.list();
    }

    /**
     * Unpacks a box into the target inventory: all of its contents or nothing. Returns whether the
     * box was (or, when simulating, would be) unpacked.
     */
    public boolean unwrapBox(ItemStack box, boolean simulate) {
        if (box == null || box.isEmpty() || !(box.getItem() instanceof PackageItem)) return false;
        IItemHandler target = targetInventory.getInventory();
        if (target == null) return false;
        ItemStackHandler contents = PackageItem.getContents(box);
        if (!fitsAll(target, contents)) return false;
        if (simulate) return true;
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack stack = contents.getStackInSlot(i);
            if (!stack.isEmpty()) ItemHandlerHelper.insertItemStacked(target, stack.copy(), false);
        }
        setChanged();
        return true;
    }

    /** Tries every stack against a copy of the target, so nothing is inserted when one does not fit. */
    private static boolean fitsAll(IItemHandler target, IItemHandler contents) {
        ItemStackHandler copy = new ItemStackHandler(target.getSlots()) {
            @Override
            public int getSlotLimit(int slot) {
                return target.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return target.isItemValid(slot, stack);
            }
        };
        for (int i = 0; i < target.getSlots(); i++) copy.setStackInSlot(i, target.getStackInSlot(i).copy());
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack stack = contents.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            if (!ItemHandlerHelper.insertItemStacked(copy, stack.copy(), false).isEmpty()) return false;
        }
        return true;
    }
}
