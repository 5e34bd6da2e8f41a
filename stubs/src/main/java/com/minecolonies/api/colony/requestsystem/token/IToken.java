// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.token.IToken): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.token;

/** Identifies a request, resolver or provider; equal identifiers mean equal tokens. */
public interface IToken<T> {
    T getIdentifier();
}
