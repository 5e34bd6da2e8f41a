// Stand-in for Create 6 (com.simibubi.create.content.kinetics.press.MechanicalPressBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.press;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A mechanical press (kinetic block entity). */
public class MechanicalPressBlock extends Block implements EntityBlock {
    public MechanicalPressBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.KINETIC.create(pos, state);
    }
}
