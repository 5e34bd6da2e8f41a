/*
 * Turns a colony's research effect strengths into unlock and upgrade-cap decisions. Effect ids
 * come from effect(), which puts each path under the colonyworks namespace with an "effects/"
 * prefix; the restock limit id uses a different namespace. strength is the base query, and
 * unlocked treats any positive strength as unlocked. upgradeCapped reads strength as a maximum
 * building level, and sentUpgradeGateMessage builds on it to tell a player. Every member is
 * static, and the class keeps no state.
 */
package com.mivetix.colonyworks.util;

import com.minecolonies.api.MinecoloniesAPIProxy;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

/**
 * Reads ColonyWorks research gates and centralizes the "locked by research" message.
 */
public final class ResearchEffects {
    public static final String RESEARCH_CAPPED_TOOLTIP = "com.colonyworks.build.research_capped";
    /**
     * Chat key is formatted with the building's translated name and its current level.
     */
    public static final String RESEARCH_CAPPED_CHAT = "com.colonyworks.build.research_capped.chat";

    /**
     * Restock policy limit effect, registered under the SupplyLines namespace.
     */
    public static final ResourceLocation SL_RESTOCK_POLICY_LIMIT = ResourceLocation.fromNamespaceAndPath("supplylines", "effects/restockpolicylimit");

    /**
     * Each path expands through effect(), so "workshop_hut" becomes
     * colonyworks:effects/workshop_hut.
     */
    public static final ResourceLocation BLOCKHUT_WORKSHOP = effect("workshop_hut");
    public static final ResourceLocation BLOCKHUT_POWERPLANT = effect("power_plant_hut");
    public static final ResourceLocation BLOCKHUT_GENERATOR = effect("generator_hut");
    public static final ResourceLocation BLOCKHUT_FACTORY = effect("blockhutfactory");
    public static final ResourceLocation BLOCKHUT_COBBLE_GENERATOR = effect("cobble_generator_hut");
    public static final ResourceLocation BLOCKHUT_LAVA_SOURCE = effect("lava_source_hut");
    public static final ResourceLocation BLOCKHUT_ASURINE_SOURCE = effect("asurine_source_hut");
    public static final ResourceLocation BLOCKHUT_VERIDIUM_SOURCE = effect("veridium_source_hut");
    public static final ResourceLocation BLOCKHUT_BRASS_FOUNDRY = effect("brass_foundry_hut");
    public static final ResourceLocation BLOCKHUT_REAGENT_WORKS = effect("reagent_works_hut");
    public static final ResourceLocation BLOCKHUT_LOCOMOTIVE_WORKS = effect("locomotive_works_hut");

    public static final ResourceLocation WORKSHOP_RECIPES = effect("workshoprecipes");
    public static final ResourceLocation FOUNDRY_MODULES = effect("foundrymodules");
    public static final ResourceLocation BULK_MODULES = effect("bulkmodules");
    public static final ResourceLocation PRECISION_MODULES = effect("precisionmodules");
    public static final ResourceLocation AEROTHERMAL_MODULES = effect("aerothermalmodules");
    public static final ResourceLocation ASSEMBLY_MODULE = effect("assemblymodule");
    public static final ResourceLocation LAVA_SELF_SOURCING = effect("lavaselfsourcing");
    public static final ResourceLocation STEAM_POWER = effect("steampower");
    public static final ResourceLocation INDUSTRIAL_MASTERY = effect("industrialmastery");
    public static final ResourceLocation SUPPLY_INTEGRATION = effect("supplyintegration");
    public static final ResourceLocation EMPIRE_TRADE = effect("empiretrade");
    public static final ResourceLocation CHAIN_LOGISTICS = effect("chainlogistics");
    public static final ResourceLocation BULK_FUELING = effect("bulkfueling");

    private ResearchEffects() {}

    private static ResourceLocation effect(String path) {
        // Plain concatenation with no checks, so every path passed here must already be a valid
        // resource path.
        return ResourceLocation.fromNamespaceAndPath("colonyworks", "effects/" + path);
    }

    public static double strength(IColony colony, ResourceLocation effectId) {
        // A null colony yields 0, which unlocked reads as locked.
        if (colony == null) return 0.0D;
        return colony.getResearchManager().getResearchEffects().getEffectStrength(effectId);
    }

    public static boolean unlocked(IColony colony, ResourceLocation effectId) {
        // Strictly greater than zero, so a strength of exactly 0 counts as locked.
        return strength(colony, effectId) > 0.0D;
    }

    /**
     * MineColonies caps building upgrades by the maximum level carried by a research effect for the
     * building type. If no research defines this cap, leave the upgrade level unbounded.
     */
    public static boolean upgradeCapped(IColony colony, Block hutBlock, int buildingLevel) {
        // A null colony or block is treated as not capped, so the upgrade is allowed.
        if (colony == null || hutBlock == null) return false;
        ResourceLocation effectId = colony.getResearchManager().getResearchEffectIdFrom(hutBlock);
        // If the global research tree defines no effect for this hut, the upgrade level stays
        // unbounded.
        if (!MinecoloniesAPIProxy.getInstance().getGlobalResearchTree().hasResearchEffect(effectId)) return false;
        // Strength acts as the maximum level: strength 3 caps a level-3 building but not a level-2
        // one.
        return strength(colony, effectId) <= buildingLevel;
    }

    /**
     * @return true when the upgrade is capped and a chat-facing player message has been sent.
     */
    public static boolean sentUpgradeGateMessage(AbstractBuilding building, Player player) {
        IColony colony = building.getColony();
        Block hutBlock = building.getBuildingType().getBuildingBlock();
        if (!upgradeCapped(colony, hutBlock, building.getBuildingLevel())) return false;
        // A capped building whose strength is below 1 (for example strength 0 at level 0) returns
        // false with no message, so callers cannot tell it apart from "not capped".
        if (strength(colony, colony.getResearchManager().getResearchEffectIdFrom(hutBlock)) < 1.0D) return false;

        // Sent only after both checks pass, and the method then returns true.
        MessageUtils.format(RESEARCH_CAPPED_CHAT, Component.translatable(building.getBuildingType().getTranslationKey()), building.getBuildingLevel())
            .sendTo(player);
        return true;
    }
}
