// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.critereon.ContextAwarePredicate): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements.critereon;

/** A player condition; the stand-in host holds it only. */
public class ContextAwarePredicate {
}
