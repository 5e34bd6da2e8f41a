// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** One part of a {@link SmartBlockEntity}. */
public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    /** Called once the block entity has a level. */
    public void initialize() {
    }

    /** Called when the block entity is removed. */
    public void destroy() {
    }

    public BlockPos getPos() {
        return blockEntity.getBlockPos();
    }

    public Level getWorld() {
        return blockEntity.getLevel();
    }

    /** The behaviour of that type on the block entity, or null. */
    public static <T extends BlockEntityBehaviour> T get(BlockEntity be, BehaviourType<T> type) {
        return be instanceof SmartBlockEntity sbe ? sbe.getBehaviour(type) : null;
    }
}
