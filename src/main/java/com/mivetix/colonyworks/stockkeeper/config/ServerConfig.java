package com.mivetix.colonyworks.stockkeeper.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The Stock Keeper's SERVER tunables, built by {@link ModConfig}.
 */
public final class ServerConfig {

    /** Ticks before a contract that could not be pulled is probed again. */
    public final ModConfigSpec.IntValue speculativeCheckIntervalTicks;

    ServerConfig(final ModConfigSpec.Builder builder) {
        // The lower bound keeps a misconfigured value from re-reading every stage network each
        // tick; 200 ticks is ten seconds.
        speculativeCheckIntervalTicks = builder
                .comment("Ticks before a trade contract whose source was short or unreachable is probed again.")
                .defineInRange("speculativeCheckIntervalTicks", 200, 20, 72000);
    }
}
