// Stand-in for Create 6 (com.simibubi.create.content.logistics.funnel.BeltFunnelBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.funnel;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A funnel on the side of a belt or depot, facing horizontally. */
public class BeltFunnelBlock extends AbstractFunnelBlock {
    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    public BeltFunnelBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(SHAPE, Shape.RETRACTED));
    }

    public enum Shape implements StringRepresentable {
        RETRACTED, EXTENDED, PUSHING, PULLING;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
