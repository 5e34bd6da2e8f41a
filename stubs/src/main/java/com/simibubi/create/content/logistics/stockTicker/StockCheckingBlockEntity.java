// Stand-in for Create 6 (com.simibubi.create.content.logistics.stockTicker.StockCheckingBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.stockTicker;

import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that reads a network's stock through its (non-global) link. */
public abstract class StockCheckingBlockEntity extends SmartBlockEntity {
    public final LogisticallyLinkedBehaviour behaviour;

    protected StockCheckingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        behaviour = attach(new LogisticallyLinkedBehaviour(this, false));
    }
}
