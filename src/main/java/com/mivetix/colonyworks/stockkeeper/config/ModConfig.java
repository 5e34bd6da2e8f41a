package com.mivetix.colonyworks.stockkeeper.config;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds the mod's SERVER config spec.
 */
public final class ModConfig {

    public static final ServerConfig SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // One builder call yields both the config holder and its spec. SERVER values become
        // readable only once the spec is loaded.
        Pair<ServerConfig, ModConfigSpec> serverPair = new ModConfigSpec.Builder().configure(ServerConfig::new);
        SERVER = serverPair.getLeft();
        SERVER_SPEC = serverPair.getRight();
    }

    private ModConfig() {}

    /**
     * Registers the SERVER spec on the "colonyworks" mod container, if that mod is loaded.
     */
    public static void register(IEventBus modEventBus) {
        // The Stock Keeper part ships inside colonyworks, so its spec joins that container; the
        // file name of its own keeps it apart from CwConfig's colonyworks-server.toml.
        ModList.get().getModContainerById("colonyworks").ifPresent(container ->
                container.registerConfig(net.neoforged.fml.config.ModConfig.Type.SERVER, SERVER_SPEC,
                        "supplylines-server.toml"));
    }
}
