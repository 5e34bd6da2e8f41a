// Stand-in for Create 6 (com.simibubi.create.content.logistics.factoryBoard.FactoryPanelBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.factoryBoard;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A factory gauge block: up to four panels, keyed by slot index 0..3. */
public class FactoryPanelBlockEntity extends SmartBlockEntity {
    public final Map<Integer, FactoryPanelBehaviour> panels = new LinkedHashMap<>();

    public FactoryPanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        for (int slot = 0; slot < 4; slot++) panels.put(slot, new FactoryPanelBehaviour(this));
    }
}
