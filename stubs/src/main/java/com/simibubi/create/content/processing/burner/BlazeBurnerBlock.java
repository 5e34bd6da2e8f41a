// Stand-in for Create 6 (com.simibubi.create.content.processing.burner.BlazeBurnerBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.burner;

import com.simibubi.create.AllBlockEntityTypes;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A blaze burner; {@link #HEAT_LEVEL} is NONE while it holds no blaze. */
public class BlazeBurnerBlock extends Block implements EntityBlock {
    public static final EnumProperty<HeatLevel> HEAT_LEVEL = EnumProperty.create("blaze", HeatLevel.class);

    public BlazeBurnerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HEAT_LEVEL, HeatLevel.SMOULDERING));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.BLAZE_BURNER.create(pos, state);
    }

    public static HeatLevel getHeatLevelOf(BlockState state) {
        return state.getOptionalValue(HEAT_LEVEL).orElse(HeatLevel.NONE);
    }

    /**
     * Offers one item of fuel. Refused (FAIL) when there is no burner with a blaze, the item is no
     * furnace fuel, or the store is full (unless {@code forceOverflow}). On success (SUCCESS) the
     * store grows, a cold burner becomes KINDLED and, unless {@code doNotConsume}, one item leaves the
     * stack; the result's object is the item's remainder (empty for most fuels). {@code simulate}
     * only answers.
     */
    public static InteractionResultHolder<ItemStack> tryInsert(BlockState state, Level level, BlockPos pos,
                                                               ItemStack stack, boolean doNotConsume,
                                                               boolean forceOverflow, boolean simulate) {
        if (level == null || !(level.getBlockEntity(pos) instanceof BlazeBurnerBlockEntity burner)
                || getHeatLevelOf(state) == HeatLevel.NONE) {
            return InteractionResultHolder.fail(ItemStack.EMPTY);
        }
        if (stack.isEmpty() || !AbstractFurnaceBlockEntity.isFuel(stack)) return InteractionResultHolder.fail(ItemStack.EMPTY);
        int added = BlazeBurnerBlockEntity.FUEL_TICKS_PER_ITEM;
        if (!forceOverflow && burner.remainingBurnTime + added > BlazeBurnerBlockEntity.MAX_HEAT_CAPACITY) {
            return InteractionResultHolder.fail(ItemStack.EMPTY);
        }
        ItemStack remainder = stack.getCraftingRemainingItem();
        if (simulate) return InteractionResultHolder.success(remainder);
        burner.remainingBurnTime += added;
        burner.setChanged();
        if (!getHeatLevelOf(state).isAtLeast(HeatLevel.KINDLED)) {
            level.setBlock(pos, state.setValue(HEAT_LEVEL, HeatLevel.KINDLED), Block.UPDATE_ALL);
        }
        if (!doNotConsume) stack.shrink(1);
        return InteractionResultHolder.success(remainder);
    }

    /** Heat levels, coldest first. */
    public enum HeatLevel implements StringRepresentable {
        NONE, SMOULDERING, KINDLED, SEETHING;

        public boolean isAtLeast(HeatLevel other) {
            return ordinal() >= other.ordinal();
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
