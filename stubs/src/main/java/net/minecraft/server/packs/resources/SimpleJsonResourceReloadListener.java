// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every {@code <namespace>/<directory>/**.json} file, keyed by {@code namespace:path} without
 * the directory and the extension, and hands the parsed JSON to {@link #apply}. A file that cannot
 * be read or parsed is logged and skipped.
 */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String SUFFIX = ".json";
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager,
                                  ProfilerFiller profiler);

    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        Map<ResourceLocation, Resource> files =
                resourceManager.listResources(directory, id -> id.getPath().endsWith(SUFFIX));
        for (Map.Entry<ResourceLocation, Resource> e : files.entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.getPath();
            String name = path.substring(directory.length() + 1, path.length() - SUFFIX.length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name);
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json != null) out.put(id, json);
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, ex);
            }
        }
        return out;
    }

    @Override
    public void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }

    /** Stand-in only: runs {@link #apply} on the given files, as a reload that found them would. */
    public void applyJson(Map<ResourceLocation, JsonElement> files, ProfilerFiller profiler) {
        apply(files, ResourceManager.EMPTY, profiler);
    }
}
