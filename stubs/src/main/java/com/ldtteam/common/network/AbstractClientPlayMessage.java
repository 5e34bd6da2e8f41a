// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.network.AbstractClientPlayMessage): plain replacement for the stand-in host.
package com.ldtteam.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A server-to-client message; {@link #onExecute} runs on the client with the local player. */
public abstract class AbstractClientPlayMessage extends AbstractUnsidedPlayMessage implements IClientboundDistributor {
    protected AbstractClientPlayMessage(final PlayMessageType<?> type) {
        super(type);
    }

    protected AbstractClientPlayMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
    }

    protected abstract void onExecute(IPayloadContext context, Player player);

    @Override
    final void handle(final IPayloadContext context) {
        final Player player = context.player();
        context.enqueueWork(() -> onExecute(context, player));
    }
}
