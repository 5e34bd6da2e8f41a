package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.RestockPolicyModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item exclusivity on a building: an item may be held either by a restock policy or by operative
 * Contracts, not by both.
 */
public final class TradePanels {

    private TradePanels() {}

    /** What already holds an item on the building. */
    public enum Conflict {
        /** A restock policy holds the item. */
        POLICY,
        /** An operative Contract holds the item. */
        CONTRACT
    }

    /** The panel whose authoring request is being checked. */
    public enum Panel {
        POLICY,
        REQUESTER_CONTRACT,
        PRODUCER_CONTRACT
    }

    /**
     * @return what already holds {@code item} on {@code building}, or {@code null} if nothing does
     * (or the building or item is missing/empty). Items are compared by {@link ItemMatch.ItemStackKey}.
     * An incoming {@link Panel#PRODUCER_CONTRACT} does not conflict with existing producer-side
     * Contracts.
     */
    @Nullable
    public static Conflict conflictFor(@Nullable IBuilding building, @Nullable ItemStack item,
                                       @NotNull Panel incoming) {
        // A missing building, null item or empty stack never conflicts, so authoring goes ahead.
        if (building == null || item == null || item.isEmpty()) return null;
        // Matching uses ItemStackKey equality, not plain item identity.
        ItemMatch.ItemStackKey key = new ItemMatch.ItemStackKey(item);
        RestockPolicyModule policies = building.getFirstModuleOccurance(RestockPolicyModule.class);
        if (policies != null) {
            for (RestockPolicyModule.PolicyEntry entry : policies.getPolicies()) {
                // Policies are checked before Contracts, so POLICY is reported when both hold the
                // item. This check applies to every incoming panel, including POLICY itself.
                if (key.equals(new ItemMatch.ItemStackKey(entry.getItem().getItemStack()))) return Conflict.POLICY;
            }
        }
        EmpireTradeModule contracts = building.getFirstModuleOccurance(EmpireTradeModule.class);
        if (contracts != null) {
            // Only operative Contracts count. Non-operative ones never block an item.
            for (TradeContractEntry contract : contracts.operativeContracts()) {
                if (!key.equals(new ItemMatch.ItemStackKey(contract.stack()))) continue;
                // A new producer Contract may share an item with existing producer-side Contracts.
                if (incoming == Panel.PRODUCER_CONTRACT && contract.role() == TradeContractEntry.Role.PRODUCER) continue;
                return Conflict.CONTRACT;
            }
        }
        return null;
    }
}
