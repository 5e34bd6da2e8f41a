package com.mivetix.colonyworks.colony.buildings;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Placement lock for Wonder-tier buildings.
 */
public final class WonderPlacementGuard {

    /**
     * Wonder-tier placement kill-switch. When {@code true}, every
     * {@link #canPlace} call sends a message and returns false.
     */
    private static final boolean WONDERS_DARK = true;

    private WonderPlacementGuard() {}

    /**
     * Returns whether the given wonder kit can be placed at {@code pos} by
     * {@code player}. Currently always {@code false}.
     */
    public static boolean canPlace(WonderType type, BlockPos pos, Player player) {
        // While the switch is on, the player gets a red message and placement is refused for every
        // type and position.
        if (WONDERS_DARK) {
            player.displayClientMessage(
                    Component.translatable("com.colonyworks.wonder.dark")
                            .withStyle(ChatFormatting.RED),
                    false);
            return false;
        }
        return false;
    }
}
