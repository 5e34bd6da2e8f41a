// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.ModList): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The loaded mods, by id. The start program adds the containers with {@link #addContainer}. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized void addContainer(final ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(final String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public synchronized boolean isLoaded(final String modId) {
        return containers.containsKey(modId);
    }

    public synchronized List<ModContainer> getSortedMods() {
        return new ArrayList<>(containers.values());
    }

    public synchronized int size() {
        return containers.size();
    }
}
