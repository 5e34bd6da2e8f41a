/*
 * Groups fixed namespaced id strings for comparison against registry keys: machine block ids, one
 * path prefix, and recipe category ids in the create, minecraft and create_enchantment_industry
 * namespaces. MachineManager's detectable set spells several of the same block ids as its own
 * literals, so editing a value here does not change what it detects.
 */
package com.mivetix.colonyworks.colony.manager;

public final class CreateIds {
    public static final String MILLSTONE = "create:millstone";
    public static final String CRUSHING_WHEEL = "create:crushing_wheel";
    public static final String MECHANICAL_PRESS = "create:mechanical_press";
    public static final String MECHANICAL_SAW = "create:mechanical_saw";
    public static final String ENCASED_FAN = "create:encased_fan";
    public static final String MECHANICAL_MIXER = "create:mechanical_mixer";
    public static final String MECHANICAL_CRAFTER = "create:mechanical_crafter";
    public static final String DEPLOYER = "create:deployer";
    /**
     * Unlike its neighbours this is an incomplete id ending in a slash, so it only fits a prefix
     * comparison, not an equality test.
     */
    public static final String ASSEMBLY_RIG_PREFIX = "colonyworks:assembly/";
    // Create Enchantment Industry blocks.
    public static final String MECHANICAL_GRINDSTONE = "create_enchantment_industry:mechanical_grindstone";
    public static final String GRINDSTONE_DRAIN = "create_enchantment_industry:grindstone_drain";

    // Recipe category IDs
    public static final String MILLING = "create:milling";
    /**
     * Category ids do not pair one-to-one with the blocks above; CRAFTING and STONECUTTING use the
     * minecraft namespace.
     */
    public static final String CRAFTING = "minecraft:crafting";
    public static final String CRUSHING = "create:crushing";
    public static final String CUTTING = "create:cutting";
    public static final String STONECUTTING = "minecraft:stonecutting";
    public static final String MIXING = "create:mixing";
    public static final String PRESSING = "create:pressing";
    public static final String COMPACTING = "create:compacting";
    public static final String SPLASHING = "create:splashing";
    public static final String HAUNTING = "create:haunting";
    public static final String DEPLOYING = "create:deploying";
    public static final String SEQUENCED_ASSEMBLY = "create:sequenced_assembly";
    public static final String SANDPAPER_POLISHING = "create:sandpaper_polishing";
    public static final String GRINDING = "create_enchantment_industry:grinding";
    public static final String FLUID_PIPE = "create:fluid_pipe";

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private CreateIds() {}
}
