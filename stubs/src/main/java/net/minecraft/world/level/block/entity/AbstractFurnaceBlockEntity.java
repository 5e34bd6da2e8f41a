// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** Base of the furnaces; the mod uses only the fuel test. */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Fuel: blaze rods and the items tagged as coals (the stand-in knows no other fuel). */
    public static boolean isFuel(ItemStack stack) {
        return !stack.isEmpty() && (stack.is(Items.BLAZE_ROD) || stack.is(ItemTags.COALS));
    }
}
