// Stand-in for MineColonies (com.minecolonies.api.colony.ICitizen): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.quests.IQuestParticipant;

/** Common citizen data of the server side and the client view. */
public interface ICitizen extends IQuestParticipant
{
    int getId();

    IColony getColony();

    double getSaturation();
}
