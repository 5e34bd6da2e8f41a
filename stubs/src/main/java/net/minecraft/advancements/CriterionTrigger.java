// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.CriterionTrigger): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

/** An advancement trigger type (registered in the trigger-type registry). */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    /** The codec of this trigger's criterion conditions. */
    Codec<T> codec();
}
