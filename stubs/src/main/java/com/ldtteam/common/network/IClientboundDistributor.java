// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.IClientboundDistributor): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.common.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Lets a message send itself to one player. */
public interface IClientboundDistributor extends CustomPacketPayload {
    default void sendToPlayer(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, this);
    }
}
