// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.SyncedBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that marks itself changed when its data must reach clients. */
public abstract class SyncedBlockEntity extends BlockEntity {

    protected SyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Marks the block entity changed; the stand-in host has no clients to send data to. */
    public void notifyUpdate() {
        setChanged();
    }
}
