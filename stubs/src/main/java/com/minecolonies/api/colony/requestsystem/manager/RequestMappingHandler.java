// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.manager.RequestMappingHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.manager;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which request class wraps which requestable class; the manager's createRequest uses it. */
public final class RequestMappingHandler {
    private static final Map<Class<?>, Class<?>> REQUESTABLE_TO_REQUEST = new ConcurrentHashMap<>();

    private RequestMappingHandler() {
    }

    public static void registerRequestableTypeMapping(final Class<?> requestableType, final Class<?> requestType) {
        REQUESTABLE_TO_REQUEST.put(requestableType, requestType);
    }

    public static Map<Class<?>, Class<?>> getRequestableMappings() {
        return Collections.unmodifiableMap(REQUESTABLE_TO_REQUEST);
    }
}
