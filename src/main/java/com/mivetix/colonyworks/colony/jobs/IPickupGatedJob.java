package com.mivetix.colonyworks.colony.jobs;

/**
 * Pickup gate shared by ColonyWorks jobs: tells whether the worker may pick up items.
 */
public interface IPickupGatedJob
{
    /**
     * Both ColonyWorks job bases implement this by returning their own protected field.
     */
    boolean canPickupItems();
}
