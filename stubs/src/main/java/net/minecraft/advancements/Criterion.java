// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.Criterion): plain replacement for the stand-in host; only what the host reads.
package net.minecraft.advancements;

/** One criterion of an advancement: its trigger and the conditions decoded with the trigger's codec. */
public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
