// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.CriterionTriggerInstance): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements;

/** The conditions of one advancement criterion. */
public interface CriterionTriggerInstance {
}
