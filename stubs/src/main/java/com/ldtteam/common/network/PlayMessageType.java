// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.PlayMessageType): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.common.network;

import java.util.function.BiFunction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The type of a play-phase message: its id, the direction(s) it may travel and its decoder.
 * {@link #register} records it on a payload registrar with a codec that writes through the message's
 * {@code toBytes} and reads through the decoder, and a handler that runs the message's {@code onExecute}.
 */
public record PlayMessageType<T extends AbstractUnsidedPlayMessage>(
        CustomPacketPayload.Type<T> id,
        boolean allowedToServer,
        boolean allowedToClient,
        BiFunction<RegistryFriendlyByteBuf, PlayMessageType<T>, T> decoder) {

    public static <T extends AbstractServerPlayMessage> PlayMessageType<T> forServer(final String modId, final String name,
            final BiFunction<RegistryFriendlyByteBuf, PlayMessageType<T>, T> decoder) {
        return new PlayMessageType<>(new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(modId, name)),
                true, false, decoder);
    }

    public static <T extends AbstractClientPlayMessage> PlayMessageType<T> forClient(final String modId, final String name,
            final BiFunction<RegistryFriendlyByteBuf, PlayMessageType<T>, T> decoder) {
        return new PlayMessageType<>(new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(modId, name)),
                false, true, decoder);
    }

    public StreamCodec<RegistryFriendlyByteBuf, T> codec() {
        return StreamCodec.of((buf, message) -> message.toBytes(buf), buf -> decoder.apply(buf, this));
    }

    public void register(final PayloadRegistrar registrar) {
        if (allowedToServer && allowedToClient) {
            registrar.playBidirectional(id, codec(), AbstractUnsidedPlayMessage::handle);
        } else if (allowedToServer) {
            registrar.playToServer(id, codec(), AbstractUnsidedPlayMessage::handle);
        } else {
            registrar.playToClient(id, codec(), AbstractUnsidedPlayMessage::handle);
        }
    }
}
