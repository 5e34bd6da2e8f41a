// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.AbstractUnsidedPlayMessage): plain replacement for the stand-in host.
package com.ldtteam.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Base of the play-phase messages: a payload that knows its {@link PlayMessageType} and writes itself. */
public abstract class AbstractUnsidedPlayMessage implements CustomPacketPayload {
    private final PlayMessageType<?> type;

    protected AbstractUnsidedPlayMessage(final PlayMessageType<?> type) {
        this.type = type;
    }

    /** Decoder constructor: subclasses read their fields from {@code buf} after calling this. */
    protected AbstractUnsidedPlayMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        this.type = type;
    }

    /** Writes the fields, in the order the decoder constructor reads them. */
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return type.id();
    }

    public PlayMessageType<?> getType() {
        return type;
    }

    /** Runs the message on the receiving side. */
    abstract void handle(IPayloadContext context);
}
