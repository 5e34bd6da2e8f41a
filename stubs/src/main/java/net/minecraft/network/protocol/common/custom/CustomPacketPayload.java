// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.common.custom.CustomPacketPayload): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod network message; its {@link Type} names it. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a payload type. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
