package com.mivetix.colonyworks.colony.pollution;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler;
import com.minecolonies.api.entity.citizen.happiness.DynamicHappinessSupplier;
import com.minecolonies.api.entity.citizen.happiness.StaticHappinessModifier;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.modules.WorkAtHomeBuildingModule;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-colony pollution state, rebuilt in full on each tick(). Only the exposure map is concurrent,
 * so factorFor/exposureOf readers need no lock, while the source maps are touched only inside
 * tick().
 */
public final class ColonyPollution {

    /** Happiness modifier id registered with MineColonies. */
    public static final String MODIFIER_ID = "colonyworks:pollution";
    /** Dynamic-happiness function id the modifier points at. */
    public static final ResourceLocation FUNCTION_ID =
            ResourceLocation.fromNamespaceAndPath("colonyworks", "pollution");

    private final IColony colony;
    // Source registry keyed by building position. Working state, rebuilt from buildings each tick,
    // never persisted.
    private final Map<BlockPos, Double> sourceStrength = new HashMap<>();
    private final Map<BlockPos, String> sourceName = new HashMap<>();
    private final Map<Integer, Double> citizenExposure = new ConcurrentHashMap<>();
    /**
     * Held only in memory, so a fresh instance (for example after PollutionManager.clear) fires
     * the milestone again.
     */
    private boolean smokeBeatFired = false; // one-shot: first source seen → "smoke" milestone

    ColonyPollution(IColony colony) {
        this.colony = colony;
    }

    /** Happiness factor for a citizen (1.0 = clean air / unknown). */
    public double factorFor(int citizenId) {
        Double e = citizenExposure.get(citizenId);
        // A citizen with no entry (homeless, works at home, or colony has no sources) reads
        // exposure 0, giving factor 1.0.
        return PollutionMath.factor(e == null ? 0.0 : e);
    }

    /** Computed exposure for a citizen in 0..1. */
    public double exposureOf(int citizenId) {
        Double e = citizenExposure.get(citizenId);
        return e == null ? 0.0 : e;
    }

    /** True if this colony currently has any pollution source. */
    boolean hasSources() {
        return !sourceStrength.isEmpty();
    }

    /** One tick: refresh the source registry, then recompute local contributions. */
    void tick() {
        // Order matters: computeExposure reads the source maps that collectSources has just
        // rebuilt.
        collectSources();
        computeExposure();
    }

    /**
     * Refresh this colony's emitter registry from scratch. A {@link BuildingFactory} contributes its
     * own level curve plus every installed module building that has its own pollution definition.
     * Modules without a definition contribute nothing.
     */
    private void collectSources() {
        sourceStrength.clear();
        sourceName.clear();
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            ResourceLocation typeId = b.getBuildingType().getRegistryName();
            // Only a building with its own definition counts. A factory without one adds nothing,
            // even when its modules have definitions.
            if (!PollutionDefinitions.isEmitter(typeId)) continue;
            double strength = PollutionDefinitions.emissionFor(typeId, b.getBuildingLevel());
            if (b instanceof BuildingFactory factory) {
                for (BlockPos modulePos : factory.getModulePositions()) {
                    IBuilding mb = colony.getServerBuildingManager().getBuilding(modulePos);
                    if (mb instanceof BuildingModule module && module.getModuleType() != null) {
                        strength += PollutionDefinitions.moduleEmissionFor(
                                module.getModuleType().getId(), module.getBuildingLevel());
                    }
                }
            }
            // Keyed by position, so each building has one entry. Module strength is folded into
            // its factory's position.
            sourceStrength.put(b.getPosition(), Math.max(0.0, strength));
            sourceName.put(b.getPosition(), b.getBuildingDisplayName());
        }

        // "smoke" milestone: fired once, the first time this colony has any pollution source.
        if (!smokeBeatFired && !sourceStrength.isEmpty()) {
            smokeBeatFired = true;
            Milestones.fireForColony(colony, "smoke");
        }
    }

    private void computeExposure() {
        // Cleared first, so citizens who moved, lost their home or now work at home drop back to
        // 1.0. Concurrent readers may briefly see 1.0 during the recompute.
        citizenExposure.clear();
        // The early return skips ensureModifier, but modifiers added earlier stay and now evaluate
        // to 1.0.
        if (sourceStrength.isEmpty()) return; // factor() == 1.0 for everyone
        for (ICitizenData citizen : colony.getCitizenManager().getCitizens()) {
            IBuilding home = citizen.getHomeBuilding();
            if (home == null) continue;
            if (home.hasModule(WorkAtHomeBuildingModule.class)) continue; // no commute → immune
            BlockPos homePos = home.getPosition();

            double sum = 0;
            BlockPos strongestPos = null;
            double strongest = 0;
            for (Map.Entry<BlockPos, Double> src : sourceStrength.entrySet()) {
                // Euclidean distance between the two buildings' anchor positions.
                double dist = Math.sqrt(homePos.distSqr(src.getKey()));
                double c = PollutionMath.contribution(src.getValue(), dist);
                sum += c;
                // Strict > keeps the first source seen on a tie, in HashMap order. strongestPos
                // stays null when every contribution is 0.
                if (c > strongest) {
                    strongest = c;
                    strongestPos = src.getKey();
                }
            }
            double exposure = PollutionMath.exposure(sum);
            citizenExposure.put(citizen.getId(), exposure);
            // Added even at exposure 0. The modifier reads the factor dynamically, so later ticks
            // need not touch it.
            ensureModifier(citizen);

            // The complaint names the strongest source by its translatable display name.
            if (exposure >= PollutionMath.COMPLAINT_THRESHOLD && strongestPos != null
                    && citizen instanceof CitizenData data) {
                // Raised on every recompute while exposure stays at or above the threshold.
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.air_quality",
                                Component.translatable(sourceName.getOrDefault(strongestPos, ""))),
                        Component.translatable("com.colonyworks.interaction.air_quality"),
                        ChatPriority.CHITCHAT));
            }
        }
    }

    private void ensureModifier(ICitizenData citizen) {
        ICitizenHappinessHandler h = citizen.getCitizenHappinessHandler();
        // An existing modifier is left as is, so repeated ticks never stack a second one.
        if (h.getModifier(MODIFIER_ID) != null) return;
        h.addModifier(new StaticHappinessModifier(MODIFIER_ID, PollutionMath.WEIGHT,
                new DynamicHappinessSupplier(FUNCTION_ID)));
    }
}
