// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.handling.IPayloadHandler): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
