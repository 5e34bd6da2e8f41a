// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.AdvancementHolder with its Advancement): plain replacement for the stand-in host; only what the host reads.
package net.minecraft.advancements;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A loaded advancement: its id and named criteria, all of which must be done (no display, rewards or parent). */
public record AdvancementHolder(ResourceLocation id, Map<String, Criterion<?>> criteria) {
}
