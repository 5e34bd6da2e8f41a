// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity.BarrelBlockEntity): plain replacement for the stand-in host.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A barrel's 27-slot container; NeoForge exposes it as the item handler capability (see Capabilities). */
public class BarrelBlockEntity extends BlockEntity {
    public static final BlockEntityType<BarrelBlockEntity> TYPE = new BlockEntityType<>(BarrelBlockEntity::new, Set.of());

    private final ItemStackHandler items = new ItemStackHandler(27);

    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** The container's slots. */
    public ItemStackHandler getItems() {
        return items;
    }
}
