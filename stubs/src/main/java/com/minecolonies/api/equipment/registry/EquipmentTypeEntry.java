// Stand-in for MineColonies (com.minecolonies.api.equipment.registry.EquipmentTypeEntry): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.equipment.registry;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A kind of equipment (pickaxe, axe, ...) and how to rate a stack of it; -1 means "not this kind". */
public class EquipmentTypeEntry
{
    private final ResourceLocation registryName;
    private final ToIntFunction<ItemStack> miningLevel;

    public EquipmentTypeEntry(final ResourceLocation registryName, final ToIntFunction<ItemStack> miningLevel)
    {
        this.registryName = registryName;
        this.miningLevel = miningLevel;
    }

    public ResourceLocation getRegistryName()
    {
        return registryName;
    }

    /** The level of {@code stack} as this kind of equipment, or -1 when it is not one. */
    public int getMiningLevel(final ItemStack stack)
    {
        return stack == null || stack.isEmpty() ? -1 : miningLevel.applyAsInt(stack);
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof EquipmentTypeEntry other && Objects.equals(registryName, other.registryName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(registryName);
    }
}
