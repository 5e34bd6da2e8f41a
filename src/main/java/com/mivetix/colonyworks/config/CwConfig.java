/*
 * Builds the server config spec once, in a static initializer, and exposes both the populated
 * Server values and the spec they belong to. register() then attaches that spec to the mod's
 * container as a SERVER config.
 */
package com.mivetix.colonyworks.config;

import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Server-side tunables.
 */
public final class CwConfig {

    public static final Server SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // configure hands one builder to Server::new and returns the filled Server together with
        // the spec built from it, so SERVER and SERVER_SPEC must stay paired.
        Pair<Server, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = pair.getLeft();
        SERVER_SPEC = pair.getRight();
    }

    public static final class Server {
        public final ModConfigSpec.DoubleValue grassKeepRate;

        Server(ModConfigSpec.Builder builder) {
            builder.comment("Placement-time ground noise").push("groundNoise");
            // Default 0.4, accepted range 0.0 to 1.0 inclusive.
            grassKeepRate = builder
                    .comment(
                            "Fraction of authored grass candidate sites (topsoil + grass in a blueprint)",
                            "each paste keeps. Position-hashed threshold: raising this mid-world only adds",
                            "grass, it never removes grown patches. Dropped sites become noise-pool gravel.")
                    .defineInRange("grassKeepRate", 0.4d, 0.0d, 1.0d);
            // Closes the groundNoise section pushed above; without it, later entries would nest
            // inside that section.
            builder.pop();
        }
    }

    /**
     * Registers the server spec with the mod's container, if the mod is loaded.
     */
    public static void register() {
        // With no container under id colonyworks, ifPresent does nothing and the spec stays
        // unregistered.
        ModList.get().getModContainerById("colonyworks").ifPresent(container -> container
                .registerConfig(ModConfig.Type.SERVER, SERVER_SPEC));
    }

    private CwConfig() {}
}
