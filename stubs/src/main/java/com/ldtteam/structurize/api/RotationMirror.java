// Stand-in for Structurize (com.ldtteam.structurize.api.RotationMirror): plain replacement for the stand-in host.
package com.ldtteam.structurize.api;

/** A blueprint's orientation: a quarter-turn count (clockwise) and whether it is mirrored first. */
public enum RotationMirror {
    NONE(0, false),
    R90(1, false),
    R180(2, false),
    R270(3, false),
    MIR_NONE(0, true),
    MIR_R90(1, true),
    MIR_R180(2, true),
    MIR_R270(3, true);

    private final int quarterTurns;
    private final boolean mirrored;

    RotationMirror(final int quarterTurns, final boolean mirrored) {
        this.quarterTurns = quarterTurns;
        this.mirrored = mirrored;
    }

    public int quarterTurns() {
        return quarterTurns;
    }

    public boolean isMirrored() {
        return mirrored;
    }
}
