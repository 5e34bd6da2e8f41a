package com.mivetix.colonyworks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;

/** -Dcw.trace=all, read when the mod is constructed, raises the mod's loggers to DEBUG (its own JVM: a fresh host). */
@ExtendWith(InHost.class)
class TraceSwitchTest {

    @Test
    void traceAllRaisesTheModsLoggersToDebug() {
        System.setProperty("cw.trace", "all");
        try {
            InHost.host();
            assertTrue(LoggerFactory.getLogger("com.mivetix.colonyworks.colony.transport.ChainTransport").isDebugEnabled());
        } finally {
            System.clearProperty("cw.trace");
        }
    }
}
