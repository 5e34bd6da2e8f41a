package com.mivetix.colonyworks.network.messages;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client -&gt; server: a worker's rig panel "Re-scan" button → ask the production building to re-scan its rig.
 *  Empty payload: only the building-view identity the framework already serialises is sent. Runs server-side;
 *  anything that is not a production building is rejected with a warning. */
public class RescanRigMessage extends AbstractBuildingServerMessage<IBuilding> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RescanRigMessage.class);

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("colonyworks", "rescan_rig", RescanRigMessage::new);

    /** Client → server: kick off a rig re-scan for this production building's worker. No extra payload. */
    public RescanRigMessage(final IBuildingView building) {
        super(TYPE, building);
    }

    /** Decoder. */
    protected RescanRigMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
    }

    @Override
    protected void onExecute(final IPayloadContext ctx, final ServerPlayer player, final IColony colony, final IBuilding building) {
        if (!(building instanceof AbstractSpecializedProductionBuilding productionBuilding)) {
            LOGGER.warn("[ColonyWorks] re-scan rejected: building {} is not a production building", building.getPosition().toShortString());
            return;
        }
        productionBuilding.requestRigRescan(player.getGameProfile().getName());
    }
}
