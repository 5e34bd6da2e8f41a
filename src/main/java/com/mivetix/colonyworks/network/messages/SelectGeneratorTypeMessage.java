/*
 * Carries a generator energy-source id from client to server and applies it to a generator
 * building. The client constructor stores the id, toBytes appends it after the building identity,
 * the decoding constructor reads it back in that same order, and onExecute resolves the id and
 * sets it.
 */
package com.mivetix.colonyworks.network.messages;

import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: player picked which energy source the Generator building produces power from.
 *  Mirrors {@link SelectModuleTypeMessage}; only accepted while the building is still unbuilt. */
public class SelectGeneratorTypeMessage extends AbstractBuildingServerMessage<IBuilding> {

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("colonyworks", "select_generator_type",
            SelectGeneratorTypeMessage::new);

    private final String generatorTypeId;

    public SelectGeneratorTypeMessage(final IBuildingView buildingView, final String generatorTypeId) {
        super(TYPE, buildingView);
        this.generatorTypeId = generatorTypeId;
    }

    protected SelectGeneratorTypeMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        // Read after the superclass fields, mirroring toBytes; a string longer than 64 characters
        // fails decoding.
        this.generatorTypeId = buf.readUtf(64);
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        buf.writeUtf(generatorTypeId, 64);
    }

    @Override
    protected void onExecute(final IPayloadContext ctx, final ServerPlayer player, final IColony colony, final IBuilding building) {
        // Non-generator buildings are ignored without logging.
        if (!(building instanceof BuildingGenerator gen)) return;
        // A level above zero counts as built, so the choice is dropped.
        if (gen.getBuildingLevel() > 0) return;
        final BuildingGenerator.GeneratorType chosen = BuildingGenerator.GeneratorType.fromId(generatorTypeId);
        // Unknown ids resolve to null and are ignored silently, with no log or player message.
        if (chosen == null) return;
        gen.setGeneratorType(chosen);
        gen.markDirty();
    }
}
