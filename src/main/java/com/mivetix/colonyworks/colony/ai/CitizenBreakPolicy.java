/*
 * Lets an idle citizen be interrupted at any time, but a busy one only once its saturation has
 * fallen to 2.0 or below.
 */
package com.mivetix.colonyworks.colony.ai;

import com.minecolonies.api.colony.ICitizenData;

public final class CitizenBreakPolicy {

    public static final double EMERGENCY_SATURATION_FLOOR = 2.0D;

    private CitizenBreakPolicy() {}

    public static boolean mayInterruptWhileBusy(ICitizenData data, boolean busy) {
        return !busy || data.getSaturation() <= EMERGENCY_SATURATION_FLOOR;
    }
}
