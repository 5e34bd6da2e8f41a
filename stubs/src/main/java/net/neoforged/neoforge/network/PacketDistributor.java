// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.PacketDistributor): plain replacement for the stand-in host.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import org.jetbrains.annotations.Nullable;

/**
 * Sends payloads. There is no connection: a client-to-server send is delivered in-process, at once,
 * to the handler registered for the payload's id, with {@link #setSendingPlayer the sending player}
 * as {@code context.player()}. A server-to-client send goes to {@link #setClientSink the client sink}
 * if one is set, and is dropped otherwise.
 */
public final class PacketDistributor {
    @Nullable
    private static volatile Player sendingPlayer;
    @Nullable
    private static volatile BiConsumer<ServerPlayer, CustomPacketPayload> clientSink;
    @Nullable
    private static volatile Supplier<RegistryFriendlyByteBuf> roundTripBuffers;

    private PacketDistributor() {
    }

    /** The player on whose behalf client-to-server payloads are sent (the "local" client player). */
    public static void setSendingPlayer(@Nullable final Player player) {
        sendingPlayer = player;
    }

    @Nullable
    public static Player getSendingPlayer() {
        return sendingPlayer;
    }

    /** Receives every server-to-client payload with its target player; null drops them. */
    public static void setClientSink(@Nullable final BiConsumer<ServerPlayer, CustomPacketPayload> sink) {
        clientSink = sink;
    }

    /**
     * When set, each client-to-server payload is encoded with its registered codec into a fresh buffer
     * from this factory and decoded again before delivery, as a real connection would; null (the default)
     * delivers the same object.
     */
    public static void setCodecRoundTrip(@Nullable final Supplier<RegistryFriendlyByteBuf> bufferFactory) {
        roundTripBuffers = bufferFactory;
    }

    public static void sendToServer(final CustomPacketPayload payload, final CustomPacketPayload... payloads) {
        deliverToServer(payload);
        for (final CustomPacketPayload p : payloads) {
            deliverToServer(p);
        }
    }

    public static void sendToPlayer(final ServerPlayer player, final CustomPacketPayload payload, final CustomPacketPayload... payloads) {
        final BiConsumer<ServerPlayer, CustomPacketPayload> sink = clientSink;
        if (sink == null) {
            return;
        }
        sink.accept(player, payload);
        for (final CustomPacketPayload p : payloads) {
            sink.accept(player, p);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliverToServer(final T payload) {
        final PayloadRegistration<?> registration = NetworkRegistry.getRegistration(ConnectionProtocol.PLAY, payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was sent but is not registered");
        }
        if (registration.flow().isPresent() && registration.flow().get() != PacketFlow.SERVERBOUND) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the server");
        }
        final PayloadRegistration<T> reg = (PayloadRegistration<T>) registration;
        final Supplier<RegistryFriendlyByteBuf> buffers = roundTripBuffers;
        T delivered = payload;
        if (buffers != null) {
            final RegistryFriendlyByteBuf buf = buffers.get();
            ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).encode(buf, payload);
            delivered = ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).decode(buf);
        }
        final Player player = sendingPlayer;
        reg.handler().handle(delivered, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(final Runnable task) {
                try {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                } catch (RuntimeException e) {
                    return CompletableFuture.failedFuture(e);
                }
            }
        });
    }
}
