package com.mivetix.colonyworks.colony.buildings;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by buildings that can be commissioned with a frequency string.
 */
public interface IFreqCommissioning {

    /**
     * freqs must not be null; its format is left to each implementer.
     */
    void commissionFreqs(@NotNull String freqs);
}
