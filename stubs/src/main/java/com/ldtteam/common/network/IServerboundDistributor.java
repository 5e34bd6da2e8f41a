// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.IServerboundDistributor): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.common.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Lets a message send itself to the server. */
public interface IServerboundDistributor extends CustomPacketPayload {
    default void sendToServer() {
        PacketDistributor.sendToServer(this);
    }
}
