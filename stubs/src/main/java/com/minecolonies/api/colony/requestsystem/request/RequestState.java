// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.request.RequestState): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.request;

/**
 * Life of a request: CREATED, then ASSIGNED/IN_PROGRESS at a resolver (REPORTED when no resolver took it),
 * RESOLVED by the resolver, FOLLOWUP_IN_PROGRESS while follow-ups run, then COMPLETED (or OVERRULED,
 * CANCELLED, FAILED); FINALIZING and RECEIVED are set by whoever takes the result.
 */
public enum RequestState {
    CREATED,
    REPORTED,
    ASSIGNED,
    IN_PROGRESS,
    RESOLVED,
    FOLLOWUP_IN_PROGRESS,
    COMPLETED,
    FINALIZING,
    OVERRULED,
    CANCELLED,
    RECEIVED,
    FAILED
}
