// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.registration.PayloadRegistrar): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records payload types, each with its codec, handler, direction and version, into {@link NetworkRegistry}. */
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(final String version) {
        this(version, false);
    }

    private PayloadRegistrar(final String version, final boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar versioned(final String version) {
        return new PayloadRegistrar(version, optional);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(final CustomPacketPayload.Type<T> type,
            final StreamCodec<? super RegistryFriendlyByteBuf, T> codec, final IPayloadHandler<T> handler) {
        return play(type, codec, handler, Optional.of(PacketFlow.SERVERBOUND));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(final CustomPacketPayload.Type<T> type,
            final StreamCodec<? super RegistryFriendlyByteBuf, T> codec, final IPayloadHandler<T> handler) {
        return play(type, codec, handler, Optional.of(PacketFlow.CLIENTBOUND));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(final CustomPacketPayload.Type<T> type,
            final StreamCodec<? super RegistryFriendlyByteBuf, T> codec, final IPayloadHandler<T> handler) {
        return play(type, codec, handler, Optional.empty());
    }

    private <T extends CustomPacketPayload> PayloadRegistrar play(final CustomPacketPayload.Type<T> type,
            final StreamCodec<? super RegistryFriendlyByteBuf, T> codec, final IPayloadHandler<T> handler,
            final Optional<PacketFlow> flow) {
        // In this stub the handler is stored as given, so it runs on whichever thread delivers the
        // payload; NeoForge's registrar by default wraps it to run on the main thread.
        NetworkRegistry.register(new PayloadRegistration<>(type, codec, handler, List.of(ConnectionProtocol.PLAY),
                flow, version, optional));
        return this;
    }
}
