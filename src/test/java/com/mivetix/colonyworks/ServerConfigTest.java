/*
 * Checks that server config files in serverconfig/ under the working directory are read at boot
 * and again on each Start.loadServerConfigs call. It writes one file and deletes the other, boots
 * the host, then rewrites the files, reloads, and asserts both the values read and the text left
 * in the files. The finally block deletes both files so the next run starts without them.
 */
package com.mivetix.colonyworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.config.CwConfig;
import com.mivetix.colonyworks.start.Start;
import com.mivetix.colonyworks.stockkeeper.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Server configs load from serverconfig/ in the working directory: set values, whole numbers in decimal settings, missing
 * files, out-of-range values.
 */
@ExtendWith(InHost.class)
class ServerConfigTest {

    @Test
    void serverConfigsLoadFromServerconfig() throws Exception {
        final Path ground = Files.createDirectories(Path.of("serverconfig")).resolve("colonyworks-server.toml");
        final Path stock = ground.resolveSibling("supplylines-server.toml");
        Files.writeString(ground, "[groundNoise]\n\tgrassKeepRate = 0.85\n");
        // Deleted so the load finds no file and must write one with defaults, which the check
        // after the first reload reads back.
        Files.deleteIfExists(stock);
        try {
            InHost.host();
            assertEquals(0.85, CwConfig.SERVER.grassKeepRate.get(), 1e-9);
            // Written as 1 rather than 1.0 to check that the decimal setting still reads it as 1.0
            // and leaves the text unchanged.
            Files.writeString(ground, "[groundNoise]\n\tgrassKeepRate = 1\n");
            Start.loadServerConfigs();
            assertEquals(1.0, CwConfig.SERVER.grassKeepRate.get(), 1e-9);
            assertEquals("[groundNoise]\n\tgrassKeepRate = 1\n", Files.readString(ground), "a whole number in a decimal setting is kept as written");
            assertTrue(Files.readString(stock).contains("speculativeCheckIntervalTicks = 200"), "missing file written with defaults");
            Files.writeString(stock, "speculativeCheckIntervalTicks = 60\n");
            Start.loadServerConfigs();
            assertEquals(60, ModConfig.SERVER.speculativeCheckIntervalTicks.get());
            // 5 is below the lower bound of 20, so the reload takes the default of 200 and writes
            // it back to the file.
            Files.writeString(stock, "speculativeCheckIntervalTicks = 5\n");
            Start.loadServerConfigs();
            assertEquals(200, ModConfig.SERVER.speculativeCheckIntervalTicks.get());
            assertTrue(Files.readString(stock).contains("speculativeCheckIntervalTicks = 200"), "out-of-range value corrected in the file");
        } finally {
            Files.deleteIfExists(ground);
            Files.deleteIfExists(stock);
        }
    }
}
