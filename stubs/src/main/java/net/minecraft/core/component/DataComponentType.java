// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentType): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core.component;

/** The key of a typed item component; compared by identity. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
