package com.mivetix.colonyworks.colony.buildings;

/**
 * The Wonder-tier building kinds.
 */
public enum WonderType {
    /**
     * Returned by IWonderBuilding.wonderType(). Reagent Works reports REAGENT_WORKS.
     */
    REAGENT_WORKS,
    BRASS_FOUNDRY,
    LOCOMOTIVE_WORKS
}
