/*
 * Plain enum of four constants naming why a delivery degrades.
 */
package com.mivetix.colonyworks.colony.transport;

public enum DegradeReason {
    ZERO_DISPATCH,
    DEADLINE,
    RELOAD,
    ACCUMULATE_TIMEOUT,
}
