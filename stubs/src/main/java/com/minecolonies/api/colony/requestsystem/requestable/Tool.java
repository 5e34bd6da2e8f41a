// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.Tool): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import net.minecraft.world.item.ItemStack;

/** A request for one tool of a type whose level lies in {@code [minLevel, maxLevel]}. */
public class Tool extends AbstractDeliverable {
    private final EquipmentTypeEntry equipmentType;
    private final int minLevel;
    private final int maxLevel;

    public Tool(final EquipmentTypeEntry equipmentType, final int minLevel, final int maxLevel) {
        super(1, 1, ItemStack.EMPTY);
        this.equipmentType = equipmentType;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public EquipmentTypeEntry getEquipmentType() {
        return equipmentType;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** A stack of this tool type (level 0 or more) whose level lies within the bounds. */
    @Override
    protected boolean matchesItem(final ItemStack stack) {
        if (equipmentType == null) {
            return false;
        }
        final int level = equipmentType.getMiningLevel(stack);
        return level >= 0 && level >= minLevel && level <= maxLevel;
    }

    /** A tool request is always for one tool. */
    @Override
    public Tool copyWithCount(final int newCount) {
        return new Tool(equipmentType, minLevel, maxLevel);
    }

    @Override
    public String toString() {
        return "Tool{" + equipmentType + " L" + minLevel + "-" + maxLevel + "}";
    }
}
