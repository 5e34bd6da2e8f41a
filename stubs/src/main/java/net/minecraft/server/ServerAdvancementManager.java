// Stand-in for Minecraft 1.21.1 (net.minecraft.server.ServerAdvancementManager): plain replacement for the stand-in host; only what the host reads.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The server's advancements, read from data/&lt;ns&gt;/advancement/**.json: each criterion's "trigger" is looked up in
 * the trigger-type registry and its "conditions" decoded with that trigger's codec. A file that fails stops the load.
 */
public class ServerAdvancementManager {
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    /** Replaces the advancements with those in {@code data}; returns how many loaded. */
    public int load(ResourceManager data) throws IOException {
        // The game loads advancements through a reload listener and logs and skips a file that
        // fails to parse; here a failing file throws, and because the map is swapped in only at
        // the end, the previous advancements stay.
        final Map<ResourceLocation, AdvancementHolder> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : data.listResources("advancement", id -> id.getPath().endsWith(".json")).entrySet()) {
            final String path = e.getKey().getPath();
            final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring("advancement/".length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
                // Reads only the criteria; the parent, display, rewards and requirements that the
                // game's advancement codec reads are ignored.
                for (Map.Entry<String, JsonElement> c : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("criteria").entrySet()) {
                    final JsonObject json = c.getValue().getAsJsonObject();
                    final ResourceLocation type = ResourceLocation.parse(json.get("trigger").getAsString());
                    final CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.get(type);
                    if (trigger == null) throw new IllegalArgumentException("Unknown trigger " + type + " in advancement " + id);
                    criteria.put(c.getKey(), criterion(trigger, json.has("conditions") ? json.get("conditions") : new JsonObject()));
                }
                out.put(id, new AdvancementHolder(id, criteria));
            }
        }
        advancements = out;
        return out.size();
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> criterion(CriterionTrigger<T> trigger, JsonElement conditions) {
        return new Criterion<>(trigger, trigger.codec().decode(conditions));
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
