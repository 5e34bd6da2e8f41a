package com.mivetix.colonyworks.colony.rs.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Item-handler capability lookup helpers.
 */
public final class InventoryOperations {

    private InventoryOperations() {
    }

    /**
     * Resolve an {@link IItemHandler} for a given block entity. Tries the supplied face first
     * (when a face is given), then the {@code null}-face capability, then scans all six
     * faces.
     */
    @Nullable
    public static IItemHandler getItemHandlerWithFallback(@Nullable BlockEntity be, @Nullable Direction preferredFace) {
        // Capability lookup needs a level, so a block entity not placed in one yields null.
        if (be == null || be.getLevel() == null) return null;
        if (preferredFace != null) {
            IItemHandler h = be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), preferredFace);
            if (h != null) return h;
        }
        // The null face asks for the side-independent handler, tried before any single side.
        IItemHandler h = be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), null);
        if (h != null) return h;
        // Faces are tried in Direction.values() order and the first non-null wins. With different
        // handlers per side, which one is returned depends on that order.
        for (Direction d : Direction.values()) {
            h = be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), d);
            if (h != null) return h;
        }
        return null;
    }
}
