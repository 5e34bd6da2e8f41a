// Stand-in for Create 6 (com.simibubi.create.content.kinetics.fan.AirCurrent): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import java.util.Map;
import java.util.TreeMap;

/**
 * A fan's air current: its reach and the processing type that applies from each distance on. Plain
 * state; nothing computes it from the world.
 */
public class AirCurrent {
    public float maxDistance;
    private final TreeMap<Float, FanProcessingType> segments = new TreeMap<>();

    /** The current from {@code fromDistance} on (up to the next segment) applies {@code type} (null: none). */
    public void setSegment(float fromDistance, FanProcessingType type) {
        segments.put(fromDistance, type);
    }

    /** The type at that distance from the fan, or null. */
    public FanProcessingType getTypeAt(float distance) {
        if (distance < 0 || distance > maxDistance) return null;
        Map.Entry<Float, FanProcessingType> entry = segments.floorEntry(distance);
        return entry == null ? null : entry.getValue();
    }
}
