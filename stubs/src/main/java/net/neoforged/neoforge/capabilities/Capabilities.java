// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.capabilities.Capabilities): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

        static {
            // NeoForge exposes vanilla containers (here the barrel) as item handlers.
            BLOCK.registerBlockEntity(net.minecraft.world.level.block.entity.BarrelBlockEntity.class, (barrel, side) -> barrel.getItems());
        }

        private ItemHandler() {
        }
    }
}
