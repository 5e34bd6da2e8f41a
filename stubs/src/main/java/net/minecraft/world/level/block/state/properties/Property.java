// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.properties.Property): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/** A named block-state property with a fixed set of values. Properties are compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
