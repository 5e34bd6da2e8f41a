package com.mivetix.colonyworks.colony.manager.recipe;

import java.util.Optional;

/**
 * Lane policy for the alloy chain: the recipe type the lanes mix with
 * and the outputs that are reserved for other modules.
 */
public final class AlloyLanes {
    /** Recipe type of the basin mixing step. */
    public static final String MIXING_TYPE = "create:mixing";

    /** Chromatic Compound is reserved for a dedicated module and never
     *  claimed by the alloy lanes. */
    public static final String RESERVED_CHROMATIC = "create:chromatic_compound";

    private AlloyLanes() {}

    /** Why a recipe's output is fenced off the alloy lanes, or empty
     *  when the lanes may claim it. */
    public static Optional<String> reservedOutputRejection(String outputItemId) {
        // Comparing from the constant side means a null output id yields empty rather than
        // throwing.
        if (RESERVED_CHROMATIC.equals(outputItemId)) {
            return Optional.of("Chromatic Compound is reserved for a dedicated module.");
        }
        // Every output other than Chromatic Compound is open to the lanes.
        return Optional.empty();
    }
}
