// Stand-in for MineColonies (com.minecolonies.api.quests.IQuestParticipant): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.quests;

/** Something that takes part in quests (a citizen); has a name. */
public interface IQuestParticipant
{
    String getName();
}
