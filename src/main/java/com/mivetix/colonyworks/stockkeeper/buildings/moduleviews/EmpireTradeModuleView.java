package com.mivetix.colonyworks.stockkeeper.buildings.moduleviews;

import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.buildings.modulewindows.EmpireTradeModuleWindow;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stockkeeper Empire trade page tab — client-side payload reception and the
 * page window.
 *
 * Receives this stockkeeper's trade contracts (each paired with a staged count
 * and the counterparty's name) plus the sibling colonies with their names.
 */
public class EmpireTradeModuleView extends AbstractBuildingModuleView
{
    // Client-side row types: a contract with its staged count and counterparty name, and a sibling colony.
    public record ContractRow(TradeContractEntry entry, int staged, String counterpartyName) {}

    public record SiblingColony(ColonyRef ref, String name) {}

    /** Whether the Empire is available, as sent by the server. */
    private boolean empireAvailable = false;

    /** This stockkeeper's contracts, each with the staged count and counterparty name. */
    private final List<ContractRow> contracts = new ArrayList<>();

    /** Sibling colonies with their names. */
    private final List<SiblingColony> siblings = new ArrayList<>();

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // Clear first so each payload replaces the lists rather than appending to them.
        contracts.clear();
        siblings.clear();

        // Read order must match the server's write: availability flag, contract count, then per
        // contract the entry, staged count and name, then sibling count and siblings.
        empireAvailable = buf.readBoolean();
        final int contractCount = buf.readInt();
        for (int i = 0; i < contractCount; i++)
        {
            // fromBuf consumes exactly the entry's own fields; the staged count and name follow it
            // in the buffer.
            final TradeContractEntry entry = TradeContractEntry.fromBuf(buf);
            final int staged = buf.readInt();
            final String counterpartyName = buf.readUtf();
            contracts.add(new ContractRow(entry, staged, counterpartyName));
        }

        final int siblingCount = buf.readInt();
        for (int i = 0; i < siblingCount; i++)
        {
            // A sibling's ref uses the same encoding as a contract counterparty: int id, then
            // dimension location.
            final int id = buf.readInt();
            final ResourceKey<Level> dim =
                    ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
            final String name = buf.readUtf();
            siblings.add(new SiblingColony(new ColonyRef(id, dim), name));
        }
    }

    public boolean isEmpireAvailable()
    {
        return empireAvailable;
    }

    public List<ContractRow> getContracts()
    {
        // Read-only wrapper over the live list, so it reflects later deserialize and
        // removeContract calls.
        return Collections.unmodifiableList(contracts);
    }

    public List<SiblingColony> getSiblings()
    {
        return Collections.unmodifiableList(siblings);
    }

    /**
     * Drop the contract with the given id from the local view.
     */
    public void removeContract(UUID id)
    {
        // Only the client copy changes; the next deserialize replaces the whole list with what the
        // server sends.
        contracts.removeIf(row -> row.entry().id().equals(id));
    }

    /**
     * Visible when the Empire is available, the building is at least level 3, and the
     * {@code EMPIRE_TRADE} research is unlocked for the colony.
     */
    @Override
    public boolean isPageVisible()
    {
        // All three must hold; the server flag is checked first, and the building must be level 3
        // or higher.
        return empireAvailable
            && getBuildingView().getBuildingLevel() >= 3
            && ResearchEffects.unlocked(getBuildingView().getColony(), ResearchEffects.EMPIRE_TRADE);
    }

    /**
     * Client-only because it builds a UI window.
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return new EmpireTradeModuleWindow(this);
    }

    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/connection.png");
    }

    @Override
    public @Nullable Component getDesc()
    {
        return Component.translatable("com.supplylines.gui.stockkeeper.empire_trade");
    }
}
