package com.mivetix.colonyworks.network.messages;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.manager.recipe.AlloyLanes;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client -&gt; server: a player taught (or forgot, {@link #remove}) one ad-hoc recipe on
 *  this module. Server re-verifies the kind gate (only {@code MACHINE_SET} and
 *  {@code GENERAL_CRAFTER} take ad-hoc recipes), colony ownership (implicit via
 *  {@link AbstractBuildingServerMessage}), reserved alloy outputs, and recipe existence
 *  (click sends IDs, server resolves via {@link RecipeBom#findTaughtRecipe}).
 *  Failure paths log and no-op &mdash; client panel is a best-effort UI and never
 *  surfaces an error mid-interaction. Teach and forget share the kind gate so one
 *  packet suffices. */
public class TeachRecipeMessage extends AbstractBuildingServerMessage<IBuilding> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TeachRecipeMessage.class);

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
            "colonyworks", "teach_recipe", TeachRecipeMessage::new);

    private final boolean remove;
    private final List<String> inputIds;
    private final String outputId;
    private final String recipeId;

    /** Build a "teach this recipe" packet. The server resolves the recipe id itself via
     *  {@link RecipeBom#findTaughtRecipe}, so {@code recipeId} is sent empty. */
    public static TeachRecipeMessage add(final IBuildingView view,
                                         final List<Item> inputs,
                                         final Item output) {
        final List<String> ids = new ArrayList<>(inputs.size());
        for (Item i : inputs) ids.add(key(i));
        return new TeachRecipeMessage(view, false, ids, key(output), "");
    }

    /** Build a "forget this recipe" packet. Inputs/output ignored server-side. */
    public static TeachRecipeMessage remove(final IBuildingView view, final ResourceLocation recipeId) {
        return new TeachRecipeMessage(view, true, List.of(), "", recipeId.toString());
    }

    private TeachRecipeMessage(final IBuildingView view, final boolean remove,
                               final List<String> inputIds, final String outputId, final String recipeId) {
        super(TYPE, view);
        this.remove = remove;
        this.inputIds = inputIds;
        this.outputId = outputId;
        this.recipeId = recipeId;
    }

    protected TeachRecipeMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        this.remove = buf.readBoolean();
        final int n = buf.readVarInt();
        this.inputIds = new ArrayList<>(Math.min(n, buf.readableBytes()));
        for (int i = 0; i < n; i++) this.inputIds.add(buf.readUtf(256));
        this.outputId = buf.readUtf(256);
        this.recipeId = buf.readUtf(256);
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        buf.writeBoolean(remove);
        buf.writeVarInt(inputIds.size());
        for (String s : inputIds) buf.writeUtf(s, 256);
        buf.writeUtf(outputId, 256);
        buf.writeUtf(recipeId, 256);
    }

    @Override
    protected void onExecute(final IPayloadContext ctx, final ServerPlayer player,
                              final IColony colony, final IBuilding building) {
        if (!(building instanceof BuildingModule module)) return;
        final BuildingModule.ModuleKind kind = module.getModuleKind();
        if (kind != BuildingModule.ModuleKind.MACHINE_SET
                && kind != BuildingModule.ModuleKind.GENERAL_CRAFTER) {
            LOGGER.warn("[ColonyWorks] teach rejected: module {} kind {} is not teachable (fixed-output)",
                    module.getPosition().toShortString(), kind);
            return;
        }

        if (remove) {
            final ResourceLocation rid = ResourceLocation.tryParse(recipeId);
            if (rid != null) module.removeAssignedRecipe(rid);
            return;
        }

        final Level level = colony.getWorld();
        if (level == null || level.isClientSide()) return;

        final List<Item> inputs = new ArrayList<>();
        for (String id : inputIds) {
            final Item it = item(id);
            if (it != Items.AIR) inputs.add(it);
        }
        final Item output = item(outputId);
        if (inputs.isEmpty() || output == Items.AIR) return;

        // Outputs reserved for alloy lanes can't be taught ad hoc.
        final Optional<String> reserved = AlloyLanes.reservedOutputRejection(key(output));
        if (reserved.isPresent()) {
            LOGGER.info("[ColonyWorks] teach rejected on module {}: {}",
                    module.getPosition().toShortString(), reserved.get());
            return;
        }

        // Try each of the module type's recipe types in order; first match wins.
        for (String recipeType : module.getModuleType().getRecipeTypeIds()) {
            final Optional<ResourceLocation> resolved =
                    RecipeBom.findTaughtRecipe(level, recipeType, inputs, output);
            if (resolved.isPresent()) {
                module.addAssignedRecipe(resolved.get(), inputs, output);
                Milestones.fire(player, "recipe_taught");
                LOGGER.info("[ColonyWorks] module {} taught {} ({} -> {})",
                        module.getPosition().toShortString(), resolved.get(), inputIds, outputId);
                return;
            }
        }
        LOGGER.info("[ColonyWorks] teach rejected: no {} recipe {} -> {}",
                module.getModuleType().getId(), inputIds, outputId);
    }

    /** {@code item -> namespaced id}; empty string when the registry has no key for it. */
    private static String key(final Item item) {
        final ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item);
        return rl == null ? "" : rl.toString();
    }

    /** Inverse of {@link #key}; returns {@link Items#AIR} for an unparseable id so callers
     *  can short-circuit without separately null-checking. */
    private static Item item(final String id) {
        final ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Items.AIR
                : BuiltInRegistries.ITEM.get(rl);
    }
}
