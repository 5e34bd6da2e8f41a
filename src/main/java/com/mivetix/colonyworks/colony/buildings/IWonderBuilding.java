package com.mivetix.colonyworks.colony.buildings;

import org.jetbrains.annotations.NotNull;

/**
 * Marker for Wonder-tier buildings.
 */
public interface IWonderBuilding {

    /** Which Wonder type this building represents. */
    @NotNull WonderType wonderType();
}
