// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.CriterionTrigger): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import net.minecraft.server.PlayerAdvancements;

/** An advancement trigger type (registered in the trigger-type registry). */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    /** The codec of this trigger's criterion conditions. */
    Codec<T> codec();

    /** Listens for one player's criterion: when the trigger fires for that player and the instance matches, it is awarded. */
    void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    /** A criterion of an advancement waiting on this trigger. */
    record Listener<T extends CriterionTriggerInstance>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements advancements) {
            advancements.award(advancement, criterion);
        }
    }
}
