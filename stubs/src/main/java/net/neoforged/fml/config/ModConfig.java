// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.config.ModConfig): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml.config;

/** One config registered by a mod: its side type, spec and file name (the host loads a server config from serverconfig/ under it). */
public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(final Type type, final IConfigSpec spec, final String modId, final String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        /** Default file name, e.g. {@code colonyworks-server.toml}. */
        public String fileName(final String modId) {
            return modId + "-" + name().toLowerCase(java.util.Locale.ROOT) + ".toml";
        }
    }
}
