// Stand-in for Structurize (com.ldtteam.structurize.storage.StructurePackMeta): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.structurize.storage;

import java.nio.file.Path;

/** A loaded structure pack: its name and the folder its blueprints live in. */
public class StructurePackMeta {
    private final String name;
    private final Path path;

    public StructurePackMeta(final String name, final Path path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "StructurePackMeta{" + name + " @ " + path + "}";
    }
}
