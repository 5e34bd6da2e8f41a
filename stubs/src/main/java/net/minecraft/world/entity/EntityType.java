// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EntityType): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity;

/** The kind of an entity; here only a name, used for the default entity name. */
public class EntityType<T extends Entity> {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
