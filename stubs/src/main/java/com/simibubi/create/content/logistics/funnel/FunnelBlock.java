// Stand-in for Create 6 (com.simibubi.create.content.logistics.funnel.FunnelBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.funnel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A free-standing funnel facing any direction; {@link #EXTRACTING} when it pulls from what it faces. */
public abstract class FunnelBlock extends AbstractFunnelBlock {
    public static final BooleanProperty EXTRACTING = BooleanProperty.create("extracting");

    protected FunnelBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH)
                .setValue(EXTRACTING, false));
    }
}
