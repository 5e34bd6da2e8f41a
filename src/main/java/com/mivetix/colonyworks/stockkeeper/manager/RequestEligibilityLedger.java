package com.mivetix.colonyworks.stockkeeper.manager;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe set of request tokens that have been marked eligible.
 */
public final class RequestEligibilityLedger {

    /**
     * A concurrent key set lets marking, checking and clearing happen from different threads
     * without locking. Membership follows the tokens' equals and hashCode.
     */
    private final Set<IToken<?>> eligible = ConcurrentHashMap.newKeySet();

    /** Marks a request as eligible. */
    public void markEligible(IToken<?> requestId) {
        eligible.add(requestId);
    }

    public boolean isEligible(IToken<?> requestId) {
        return eligible.contains(requestId);
    }

    public void clear(IToken<?> requestId) {
        eligible.remove(requestId);
    }

    public void clearAll() {
        eligible.clear();
    }
}
