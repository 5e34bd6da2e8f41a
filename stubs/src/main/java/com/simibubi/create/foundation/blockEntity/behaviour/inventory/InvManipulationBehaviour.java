// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.behaviour.inventory.InvManipulationBehaviour): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour.inventory;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Reaches the item handler of a neighbouring block. The target is given as a direction from the
 * owner; the handler is looked up through the level's item-handler capability on every call.
 */
public class InvManipulationBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<InvManipulationBehaviour> TYPE = new BehaviourType<>("inventory_manipulation");

    private final Function<SmartBlockEntity, Direction> towardsTarget;

    /** @param towardsTarget the direction from the owner to the target block */
    public InvManipulationBehaviour(SmartBlockEntity be, Function<SmartBlockEntity, Direction> towardsTarget) {
        super(be);
        this.towardsTarget = towardsTarget;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public BlockPos getTargetPos() {
        return getPos().relative(towardsTarget.apply(blockEntity));
    }

    public IItemHandler getInventory() {
        Level level = getWorld();
        if (level == null) return null;
        Direction towards = towardsTarget.apply(blockEntity);
        BlockPos target = getPos().relative(towards);
        if (!level.isLoaded(target)) return null;
        return level.getCapability(Capabilities.ItemHandler.BLOCK, target, towards.getOpposite());
    }

    public boolean hasInventory() {
        return getInventory() != null;
    }
}
