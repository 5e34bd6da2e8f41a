package com.mivetix.colonyworks.colony.manager;

import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstracts the calculation of cycle timings based on
 * the skill levels of the citizen assigned to the associated building.
 */
public class SkillManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(SkillManager.class);

	// Dependencies
	private final WorkerBuildingModule workerModule;
	
	// Configuration Constants
	// Dexterity affects Production Speed

	private static final int BASE_PRODUCTION_INTERVAL = 40;
	private static final int MIN_PRODUCTION_INTERVAL = 10;
	private static final double DEXTERITY_MULTIPLIER = 0.8;

	// Intelligence affects Scan Frequency
	private static final int BASE_SCAN_INTERVAL = 400;
	private static final int MIN_SCAN_INTERVAL = 100;
	private static final double INTELLIGENCE_MULTIPLIER = 0.9;

	// Dexterity-based Carry Speed
	private static final double CARRY_SPEED_BASE = 1.0;
	private static final double CARRY_SPEED_PER_LEVEL = 0.02;
	private static final double CARRY_SPEED_MAX = 1.5;

	public SkillManager(WorkerBuildingModule workerModule) {
		this.workerModule = workerModule;
	}

	/**
	 * Gets the skill-adjusted cycle interval for industrial production ticks.
	 *
	 * @return The number of ticks between production cycles.
	 */
	public int getProductionIntervalTicks() {
		// Example: Dexterity 5 gives 40 * 0.8^5 = 13.1, truncated to 13. Dexterity 7 gives 8.4,
		// which the floor raises to 10.
		int base = scaleBySkill(BASE_PRODUCTION_INTERVAL, MIN_PRODUCTION_INTERVAL, DEXTERITY_MULTIPLIER, Skill.Dexterity);
		// Mastery strength 0.5 turns 13 into 13 / 1.5 = 8.67, rounded to 9, then floored to 10.
		return applyIndustrialMastery(base, MIN_PRODUCTION_INTERVAL);
	}

	/**
	 * Gets the dexterity-based walking speed multiplier for item carrying.
	 * Higher Dexterity = faster walking while carrying items.
	 *
	 * @return Speed multiplier (1.0 = 100% speed; the dexterity part is capped at 1.5,
	 *         then scaled up by Industrial Mastery).
	 */
	public double getCarryWalkSpeedMultiplier() {
		// Without a usable worker the speed is exactly 1.0, and Industrial Mastery is not applied.
		if (workerModule == null) return CARRY_SPEED_BASE;
		List<ICitizenData> citizens = workerModule.getAssignedCitizen();
		if (citizens.isEmpty()) return CARRY_SPEED_BASE;
		ICitizenData citizen = citizens.get(0);
		if (citizen == null) return CARRY_SPEED_BASE;
		ICitizenSkillHandler skillHandler = citizen.getCitizenSkillHandler();
		if (skillHandler == null) return CARRY_SPEED_BASE;

		int dex = skillHandler.getLevel(Skill.Dexterity);
		// The cap is reached at Dexterity 25 (1 + 25 * 0.02 = 1.5); Dexterity 10 gives 1.2.
		// Mastery is applied after the cap, so the result can exceed 1.5. For example, 1.5 * 1.25
		// = 1.875 at strength 0.25.
		double base = Math.min(CARRY_SPEED_MAX, CARRY_SPEED_BASE + (dex * CARRY_SPEED_PER_LEVEL));
		return base * (1.0 + industrialMasteryStrength());
	}

	/**
	 * Gets the skill-adjusted tick interval between scans of the input racks.
	 * Higher Intelligence shortens the interval, so scans happen more often.
	 *
	 * @return The number of ticks to wait between scans.
	 */
	public int getScanIntervalTicks() {
		// Example: Intelligence 10 gives 400 * 0.9^10 = 139.5, truncated to 139. Intelligence 14
		// gives 91.5, which the floor raises to 100.
		int base = scaleBySkill(BASE_SCAN_INTERVAL, MIN_SCAN_INTERVAL, INTELLIGENCE_MULTIPLIER, Skill.Intelligence);
		return applyIndustrialMastery(base, MIN_SCAN_INTERVAL);
	}

	/** Reads the Industrial Mastery strength from this employer's colony. */
	private double industrialMasteryStrength() {
		IColony colony = currentColony();
		if (colony == null) return 0.0;
		return ResearchEffects.strength(colony, ResearchEffects.INDUSTRIAL_MASTERY);
	}

	/** Applies Industrial Mastery: the interval is divided by (1 + strength), floored at {@code min}. */
	private int applyIndustrialMastery(int interval, int min) {
		double bonus = industrialMasteryStrength();
		// Zero or negative strength leaves the interval unchanged.
		if (bonus <= 0) return interval;
		// Rounds to nearest, whereas scaleBySkill truncates. For example, 139 / 1.5 = 92.67
		// becomes 93, then is floored to 100.
		return Math.max(min, (int) Math.round(interval / (1.0 + bonus)));
	}

	/** The colony of this building's first assigned worker, or null. */
	private IColony currentColony() {
		// Only the first assigned citizen is consulted, matching the skill lookups.
		if (workerModule == null) return null;
		List<ICitizenData> citizens = workerModule.getAssignedCitizen();
		if (citizens.isEmpty()) return null;
		ICitizenData citizen = citizens.get(0);
		if (citizen == null) return null;
		return citizen.getColony();
	}

	/**
	 * Calculates an adjustment value where higher skill reduces the interval (faster execution).
	 * Formula: Interval = Base * (Multiplier ^ SkillLevel)
	 *
	 * @param base The baseline tick count for level 0.
	 * @param min The lowest interval the result may reach.
	 * @param multiplier The compounding factor applied per skill level.
	 * @param skill Which employer skill to observe for scaling.
	 * @return Adjusted integer
	 */
	public int scaledInterval(int base, int min, double multiplier, Skill skill) {
		// Public entry to the same scaling and floor used by the interval getters. It does not
		// apply Industrial Mastery.
		return scaleBySkill(base, min, multiplier, skill);
	}

	/** Random used to pick the skill that receives worker XP. */
	private final Random xpRandom = new Random();

	/**
	 * Calculates an adjustment value where higher skill reduces the interval (faster execution).
	 * Formula: Interval = Base * (Multiplier ^ SkillLevel)
	 */
	private int scaleBySkill(int base, int min, double multiplier, Skill skill) {
		// With no worker, no citizen or no skill handler, the unscaled base is returned, not min.
		if (workerModule == null) return base;

		// Get the primary assigned citizen (assuming 1 worker per building for now)
		List<ICitizenData> citizens = workerModule.getAssignedCitizen();
		if (citizens.isEmpty()) return base;

		ICitizenData citizen = citizens.get(0);
		if (citizen == null) return base;
		ICitizenSkillHandler skillHandler = citizen.getCitizenSkillHandler();
		if (skillHandler == null) return base;

		// Skill level 0 leaves the base unchanged, since multiplier^0 = 1.
		int skillLevel = skillHandler.getLevel(skill);
		// Calculate multiplier: 0.8^0 = 1.0, 0.8^10 ~= 0.107
		double scaled = base * Math.pow(multiplier, skillLevel);

		// The cast truncates toward zero before the floor is applied.
		return Math.max(min, (int) scaled);
	}

	/**
	 * Returns the worker's level in the given skill.
	 */
	public int getWorkerSkill(Skill skill) {
		// Returns 0 whenever no worker or skill handler is available.
		if (workerModule == null) return 0;
		List<ICitizenData> citizens = workerModule.getAssignedCitizen();
		if (citizens.isEmpty()) return 0;
		ICitizenData citizen = citizens.get(0);
		if (citizen == null) return 0;
		ICitizenSkillHandler skillHandler = citizen.getCitizenSkillHandler();
		if (skillHandler == null) return 0;
		return skillHandler.getLevel(skill);
	}

	/**
	 * Awards XP to the assigned worker.
	 * Picks Strength or Dexterity at random.
	 *
	 * @param baseXp The amount of XP to award. Should be derived from worker output (items moved,
	 *               production runs, learning done, etc.)
	 */
	public void awardWorkerSkillXP(double baseXp) {
		// Zero or negative XP awards nothing.
		if (baseXp <= 0 || workerModule == null) {
			return;
		}
		List<ICitizenData> citizens = workerModule.getAssignedCitizen();
		if (citizens.isEmpty()) {
			return;
		}
		ICitizenData citizen = citizens.get(0);
		if (citizen == null) {
			return;
		}
		ICitizenSkillHandler skillHandler = citizen.getCitizenSkillHandler();
		if (skillHandler == null) {
			return;
		}

		// A 50/50 pick between Strength and Dexterity; no other skill receives XP here.
		Skill skill = xpRandom.nextBoolean() ? Skill.Strength : Skill.Dexterity;
		skillHandler.addXpToSkill(skill, baseXp, citizen);
		LOGGER.debug("awardWorkerSkillXP: Awarded {} XP to {} skill for citizen {}",
				baseXp, skill.name(), citizen.getName());
	}
}
