// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A packager link; it faces away from the block it is attached to. */
public class PackagerLinkBlock extends Block implements EntityBlock {
    public PackagerLinkBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
    }

    /** The link's facing (UP when the state has none); the attached block is on the opposite side. */
    public static Direction getConnectedDirection(BlockState state) {
        return state.getOptionalValue(BlockStateProperties.FACING).orElse(Direction.UP);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.PACKAGER_LINK.create(pos, state);
    }
}
