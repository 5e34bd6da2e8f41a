// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Links the packager it is attached to onto a network. */
public class PackagerLinkBlockEntity extends SmartBlockEntity {
    public final LogisticallyLinkedBehaviour behaviour;
    public UUID placedBy;

    public PackagerLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        behaviour = attach(new LogisticallyLinkedBehaviour(this, true));
    }

    /** The packager on the block this link is attached to, or null. */
    public PackagerBlockEntity getPackager() {
        Level level = getLevel();
        if (level == null) return null;
        BlockPos attached = getBlockPos().relative(PackagerLinkBlock.getConnectedDirection(getBlockState()).getOpposite());
        return level.getBlockEntity(attached) instanceof PackagerBlockEntity packager ? packager : null;
    }
}
