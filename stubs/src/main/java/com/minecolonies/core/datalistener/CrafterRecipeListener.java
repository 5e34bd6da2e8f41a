// Stand-in for MineColonies (com.minecolonies.core.datalistener.CrafterRecipeListener): plain replacement for the stand-in host.
package com.minecolonies.core.datalistener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.crafting.CustomRecipe;
import com.minecolonies.core.colony.crafting.CustomRecipeManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Fills the {@link CustomRecipeManager} from {@code data/<namespace>/crafterrecipes/*.json} on each reload:
 * {@code {"type":"recipe","crafter":..,"inputs":[{"item":..,"count":..}],"result":..,"count":..}}. A recipe naming
 * an item that is not registered is skipped.
 */
public class CrafterRecipeListener extends SimpleJsonResourceReloadListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CrafterRecipeListener.class);

    public CrafterRecipeListener()
    {
        super(new Gson(), "crafterrecipes");
    }

    @Override
    protected void apply(final Map<ResourceLocation, JsonElement> files, final ResourceManager resourceManager, final ProfilerFiller profiler)
    {
        final CustomRecipeManager manager = CustomRecipeManager.getInstance();
        manager.reset();
        for (final Map.Entry<ResourceLocation, JsonElement> file : files.entrySet())
        {
            final JsonObject json = file.getValue().getAsJsonObject();
            // Only entries whose type is "recipe" are read in this stub; MineColonies also applies
            // "remove" entries, which drop an existing crafter recipe, but here they are skipped.
            if (!"recipe".equals(json.get("type").getAsString()))
            {
                continue;
            }
            final List<ItemStorage> inputs = new ArrayList<>();
            for (final JsonElement input : json.getAsJsonArray("inputs"))
            {
                final Optional<Item> item = item(input.getAsJsonObject().get("item").getAsString());
                item.ifPresent(i -> inputs.add(new ItemStorage(new ItemStack(i), input.getAsJsonObject().get("count").getAsInt())));
            }
            final Optional<Item> result = item(json.get("result").getAsString());
            if (result.isEmpty() || inputs.size() != json.getAsJsonArray("inputs").size())
            {
                LOGGER.debug("Crafter recipe {} names an unknown item; skipped", file.getKey());
                continue;
            }
            // Only crafter, inputs, result and count are read in this stub; MineColonies also
            // reads optional fields such as alternate or secondary outputs and building-level
            // limits.
            manager.addRecipe(new CustomRecipe(json.get("crafter").getAsString(), file.getKey(), inputs,
                new ItemStack(result.get(), json.get("count").getAsInt())));
        }
    }

    private static Optional<Item> item(final String id)
    {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
    }
}
