// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.SmartBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity made of behaviours. Behaviours are initialised once the block entity has a level
 * and are removed with it.
 */
public abstract class SmartBlockEntity extends SyncedBlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;

    protected SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Adds a behaviour (subclass constructors call this) and returns it. */
    protected <T extends BlockEntityBehaviour> T attach(T behaviour) {
        behaviours.put(behaviour.getType(), behaviour);
        return behaviour;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    /** Runs each behaviour's initialise step once. */
    public void initialize() {
        if (initialized) return;
        initialized = true;
        for (BlockEntityBehaviour b : behaviours.values()) b.initialize();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (level != null) initialize();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        for (BlockEntityBehaviour b : behaviours.values()) b.destroy();
        initialized = false;
    }
}
