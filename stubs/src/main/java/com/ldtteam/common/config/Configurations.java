// Stand-in for BlockUI's com.ldtteam.common (com.ldtteam.common.config.Configurations): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.common.config;

/** Holds a mod's client, common and server config objects. */
public class Configurations<C, M, S> {
    private final C client;
    private final M common;
    private final S server;

    public Configurations(final C client, final M common, final S server) {
        this.client = client;
        this.common = common;
        this.server = server;
    }

    public C getClient() {
        return client;
    }

    public M getCommon() {
        return common;
    }

    public S getServer() {
        return server;
    }
}
