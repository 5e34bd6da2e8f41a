// Stand-in for Create 6 (com.simibubi.create.infrastructure.config.AllConfigs): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.infrastructure.config;

/** Holds the config groups; every value starts at its default. */
public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() {
        return SERVER;
    }
}
