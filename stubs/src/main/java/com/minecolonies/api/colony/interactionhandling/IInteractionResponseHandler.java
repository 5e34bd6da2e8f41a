// Stand-in for MineColonies (com.minecolonies.api.colony.interactionhandling.IInteractionResponseHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.interactionhandling;

import net.minecraft.network.chat.Component;

/** An interaction a citizen raises: its text and priority. */
public interface IInteractionResponseHandler
{
    Component getInquiry();

    IChatPriority getPriority();
}
