// Stand-in for Create 6 (com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A mechanical mixer (kinetic block entity). */
public class MechanicalMixerBlock extends Block implements EntityBlock {
    public MechanicalMixerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.KINETIC.create(pos, state);
    }
}
