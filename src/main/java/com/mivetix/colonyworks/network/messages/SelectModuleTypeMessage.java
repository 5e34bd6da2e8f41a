package com.mivetix.colonyworks.network.messages;

import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.ModuleUniqueness;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client -> server: player picked which module-system kit the building becomes. Only accepted while the
 *  building is still unbuilt.
 *
 *  <p>Server-side enforcement: refuses if (a) the type is not unlocked for the colony, (b) another module of
 *  the same {@link BuildingModule.ModuleType} already exists in the colony, or (c) the type ships no
 *  blueprint. The client may hide these options, but a modded client could still send the packet, so the
 *  gate has to live here too. */
public class SelectModuleTypeMessage extends AbstractBuildingServerMessage<IBuilding> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectModuleTypeMessage.class);

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("colonyworks", "select_module_type",
            SelectModuleTypeMessage::new);

    private final String moduleTypeId;

    public SelectModuleTypeMessage(final IBuildingView buildingView, final String moduleTypeId) {
        super(TYPE, buildingView);
        this.moduleTypeId = moduleTypeId;
    }

    protected SelectModuleTypeMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        this.moduleTypeId = buf.readUtf(64);
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        buf.writeUtf(moduleTypeId, 64);
    }

    @Override
    protected void onExecute(final IPayloadContext ctx, final ServerPlayer player, final IColony colony, final IBuilding building) {
        if (!(building instanceof BuildingModule module)) return;
        if (module.getBuildingLevel() > 0) return; // post-build it's locked (irreversible install)
        final BuildingModule.ModuleType type = BuildingModule.ModuleType.fromId(moduleTypeId);
        if (type == null || !type.isUnlocked(colony)) return; // client whitelist is UX only; enforce here too

        final BuildingModule holder = ModuleUniqueness.holderOf(colony, type);
        if (holder != null && holder != module) {
            LOGGER.warn("[ColonyWorks] module-type select rejected: colony {} already has a {} at {}",
                    colony.getID(), type.getId(), holder.getPosition().toShortString());
            player.displayClientMessage(
                    Component.translatable(
                            "com.colonyworks.module.alreadybuilt.colony",
                            Component.translatable(type.getTranslationKey()))
                            .withStyle(ChatFormatting.RED),
                    false);
            return;
        }

        // Every selectable type needs a blueprint; the path is read off the type itself.
        if (!BuildingModule.hasBlueprint(type)) {
            LOGGER.warn("[ColonyWorks] module-type select rejected: {} ships no blueprint ({})",
                    type.getId(), type.getBlueprintPath());
            return;
        }

        module.setModuleType(type);
        module.markDirty();
    }
}
