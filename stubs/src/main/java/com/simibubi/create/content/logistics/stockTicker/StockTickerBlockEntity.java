// Stand-in for Create 6 (com.simibubi.create.content.logistics.stockTicker.StockTickerBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.stockTicker;

import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/** Sends package requests on its network. */
public class StockTickerBlockEntity extends StockCheckingBlockEntity {
    public StockTickerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Broadcasts the order on this ticker's network; false when it is not paired. */
    public boolean broadcastPackageRequest(LogisticallyLinkedBehaviour.RequestType type, PackageOrderWithCrafts order,
                                           IItemHandler ignoredHandler, String address) {
        return LogisticsManager.broadcastPackageRequest(behaviour.freqId, type, order, ignoredHandler, address);
    }
}
