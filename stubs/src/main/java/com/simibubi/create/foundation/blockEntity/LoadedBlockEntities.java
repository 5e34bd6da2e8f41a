// Stand-in helper for the Create 6 stand-in (com.simibubi.create.foundation.blockEntity): the loaded-list shared by PackagerBlockEntity and PackagePortBlockEntity; no host counterpart.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The block entities of one kind that currently have a level, in the order they were loaded (thread-safe). */
public final class LoadedBlockEntities<T extends SmartBlockEntity> {
    private final Set<T> loaded = new LinkedHashSet<>();

    /** Called from {@link SmartBlockEntity#initialize()}. */
    public synchronized void add(T be) {
        loaded.add(be);
    }

    /** Called from {@link SmartBlockEntity#setRemoved()}. */
    public synchronized void remove(T be) {
        loaded.remove(be);
    }

    /** A copy of the loaded ones. */
    public synchronized List<T> list() {
        return new ArrayList<>(loaded);
    }
}
