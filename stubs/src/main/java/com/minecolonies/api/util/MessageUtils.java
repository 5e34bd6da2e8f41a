// Stand-in for MineColonies (com.minecolonies.api.util.MessageUtils): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Builds translated chat messages and sends them to players. */
public final class MessageUtils
{
    private MessageUtils()
    {
    }

    /** A message of the translation {@code key} with {@code args}. */
    public static MessageBuilder format(final String key, final Object... args)
    {
        return new MessageBuilder(Component.translatable(key, args));
    }

    /** How a message is shown. */
    public enum MessagePriority
    {
        NORMAL,
        IMPORTANT,
        DANGER
    }

    /** A message being built. */
    public static final class MessageBuilder
    {
        private final Component component;
        private MessagePriority priority = MessagePriority.NORMAL;

        private MessageBuilder(final Component component)
        {
            this.component = component;
        }

        public MessageBuilder withPriority(final MessagePriority priority)
        {
            this.priority = priority;
            return this;
        }

        public Component getComponent()
        {
            return component;
        }

        public MessagePriority getPriority()
        {
            return priority;
        }

        /** Shows the message in the player's chat. */
        public void sendTo(final Player player)
        {
            if (player != null)
            {
                player.displayClientMessage(component, false);
            }
        }
    }
}
