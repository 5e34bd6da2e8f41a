package com.mivetix.colonyworks.stockkeeper.network.messages;

import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: author a trade contract in which the producer colony referenced by the
 * message supplies {@code quantity} of an item to this StockKeeper's colony.
 */
public class AddTradeContractMessage extends AbstractBuildingServerMessage<IBuilding> {

    /** Message type in the Supply Lines payload registry. */
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
        "supplylines", "add_trade_contract", AddTradeContractMessage::new);

    private static final String KEY_FAIL_PREFIX = "com.supplylines.gui.stockkeeper.empire_trade.fail.";

    private static final String KEY_SIGNED = "com.supplylines.gui.stockkeeper.empire_trade.signed";

    private final ItemStack itemStack;
    private final int quantity;
    private final int producerColonyId;
    private final ResourceLocation producerDimension;

    /**
     * Constructor used by the client when the player confirms a trade.
     *
     * @param buildingView this StockKeeper's IBuildingView
     * @param itemStack the goods to ship
     * @param quantity the requested quantity
     * @param producer the producer colony, addressed by colony id + dimension
     */
    public AddTradeContractMessage(final IBuildingView buildingView, final ItemStack itemStack,
        final int quantity, final ColonyRef producer) {
        super(TYPE, buildingView);
        this.itemStack = itemStack;
        this.quantity = quantity;
        this.producerColonyId = producer.id();
        this.producerDimension = producer.dim().location();
    }

    /**
     * Decoder — invoked by the registry on the receiving side.
     */
    protected AddTradeContractMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        this.itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        this.quantity = buf.readInt();
        this.producerColonyId = buf.readInt();
        this.producerDimension = buf.readResourceLocation();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, itemStack);
        buf.writeInt(quantity);
        buf.writeInt(producerColonyId);
        buf.writeResourceLocation(producerDimension);
    }

    /**
     * Server-side end: re-resolve the producer colony from its {@link ColonyRef}, author the
     * contract between the two colonies and tell the player the outcome. Only a successful
     * signing marks the building dirty.
     */
    @Override
    protected void onExecute(
        final IPayloadContext ctx, final ServerPlayer player,
        final IColony colony, final IBuilding building
    ) {
        final ColonyRef ref = new ColonyRef(producerColonyId,
            ResourceKey.create(Registries.DIMENSION, producerDimension));
        final IColony producer = EmpireApi.getColonyByRef(ref);
        if (producer == null) {
            player.displayClientMessage(Component.translatable(KEY_FAIL_PREFIX + "no_colony"), false);
            return;
        }

        final TradeContracts.Authoring res =
            TradeContracts.author(colony, producer, itemStack, quantity);
        if (res.result() == TradeContracts.AuthorResult.OK) {
            player.displayClientMessage(Component.translatable(KEY_SIGNED,
                itemStack.getHoverName(), quantity, producer.getName()), false);
            building.markDirty();
        } else {
            // Failure key is derived from the result's enum name.
            player.displayClientMessage(Component.translatable(KEY_FAIL_PREFIX +
                res.result().name().toLowerCase(Locale.ROOT)), false);
        }
    }
}
