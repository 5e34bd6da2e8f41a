// Stand-in for Create 6 (com.simibubi.create.content.processing.recipe.HeatCondition): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.recipe;

/** The heat a processing recipe needs from a blaze burner below its basin. */
public enum HeatCondition {
    NONE, HEATED, SUPERHEATED
}
