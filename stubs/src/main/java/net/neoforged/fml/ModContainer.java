// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.ModContainer): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;
import org.jetbrains.annotations.Nullable;

/** A loaded mod: its metadata, its own event bus and the configs it registered. The start program creates it. */
public class ModContainer {
    private final IModInfo modInfo;
    @Nullable
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    /**
     * Public here; NeoForge's ModContainer is abstract, and the loader builds a subclass of it.
     */
    public ModContainer(final IModInfo modInfo, @Nullable final IEventBus eventBus) {
        this.modInfo = modInfo;
        this.eventBus = eventBus;
    }

    public ModContainer(final String modId, final String version, @Nullable final IEventBus eventBus) {
        this(new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return version;
            }
        }, eventBus);
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    @Nullable
    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(final ModConfig.Type type, final IConfigSpec spec) {
        registerConfig(type, spec, type.fileName(getModId()));
    }

    /**
     * Only records the config in this container's list; NeoForge passes it to its config tracker,
     * which loads the file.
     */
    public void registerConfig(final ModConfig.Type type, final IConfigSpec spec, final String fileName) {
        configs.add(new ModConfig(type, spec, getModId(), fileName));
    }

    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
