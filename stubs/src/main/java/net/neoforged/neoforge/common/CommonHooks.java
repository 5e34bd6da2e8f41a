// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.common.CommonHooks): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Posts a {@link PlayerInteractEvent.RightClickBlock} on {@link NeoForge#EVENT_BUS} and returns it. */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(final Player player, final InteractionHand hand,
                                                                       final BlockPos pos, final BlockHitResult hitVec) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec));
    }
}
