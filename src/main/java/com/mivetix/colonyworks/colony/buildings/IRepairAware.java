package com.mivetix.colonyworks.colony.buildings;

/**
 * Implemented by buildings that need to be told when a repair cycle is over.
 */
public interface IRepairAware {

    /** Called when the repair cycle is done. */
    void onRepairComplete();
}
