// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity.FurnaceBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The furnace. */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public static final BlockEntityType<FurnaceBlockEntity> TYPE = new BlockEntityType<>(FurnaceBlockEntity::new, Set.of());

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
