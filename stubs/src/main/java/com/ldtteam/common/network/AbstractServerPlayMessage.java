// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.AbstractServerPlayMessage): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A client-to-server message; {@link #onExecute} runs on the server's main thread with the sending player. */
public abstract class AbstractServerPlayMessage extends AbstractUnsidedPlayMessage implements IServerboundDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractServerPlayMessage.class);

    protected AbstractServerPlayMessage(final PlayMessageType<?> type) {
        super(type);
    }

    protected AbstractServerPlayMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
    }

    protected abstract void onExecute(IPayloadContext context, ServerPlayer player);

    @Override
    final void handle(final IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            LOGGER.warn("Server-bound message {} arrived without a server player; dropped", type().id());
            return;
        }
        context.enqueueWork(() -> onExecute(context, player));
    }
}
