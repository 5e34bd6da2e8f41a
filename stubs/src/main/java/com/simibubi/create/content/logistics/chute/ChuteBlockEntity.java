// Stand-in for Create 6 (com.simibubi.create.content.logistics.chute.ChuteBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.chute;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A chute; items fall (negative motion) unless a fan pushes them up. Plain state. */
public class ChuteBlockEntity extends SmartBlockEntity {
    private float itemMotion = -0.25f;

    public ChuteBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getItemMotion() {
        return itemMotion;
    }

    public void setItemMotion(float itemMotion) {
        this.itemMotion = itemMotion;
    }
}
