// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.registration.PayloadRegistration): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** One registered payload type. The mod rebuilds it through this 7-argument canonical constructor. */
public record PayloadRegistration<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler,
        List<ConnectionProtocol> protocols,
        Optional<PacketFlow> flow,
        String version,
        boolean optional) {
    public net.minecraft.resources.ResourceLocation id() {
        return type.id();
    }
}
