// Stand-in for MineColonies (com.minecolonies.core.entity.citizen.citizenhandlers.CitizenHappinessHandler): plain replacement for the stand-in host.
// Mixin target: getHappiness must load the scale 10.0D once (ordinal 0); read must call Set.contains(Object).
package com.minecolonies.core.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler;
import com.minecolonies.api.entity.citizen.happiness.IHappinessModifier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A citizen's happiness: the weighted mean of its modifiers' factors, on a 0..10 scale. */
public class CitizenHappinessHandler implements ICitizenHappinessHandler
{
    private static final String TAG_MODIFIERS = "happinessModifiers";

    private final Map<String, IHappinessModifier> modifiers = new LinkedHashMap<>();
    private final Set<String> savedModifierIds = new LinkedHashSet<>();

    @Override
    public void addModifier(final IHappinessModifier modifier)
    {
        modifiers.put(modifier.getId(), modifier);
    }

    @Override
    public IHappinessModifier getModifier(final String id)
    {
        return modifiers.get(id);
    }

    public Map<String, IHappinessModifier> getModifiers()
    {
        return modifiers;
    }

    /** Weighted mean of the factors (1.0 = neutral) times the scale, clamped to 0..scale. */
    public double getHappiness(final IColony colony, final ICitizenData citizenData)
    {
        double scale = 10.0D;
        double total = 0;
        double weights = 0;
        for (final IHappinessModifier modifier : modifiers.values())
        {
            total += modifier.getFactor(citizenData) * modifier.getWeight();
            weights += modifier.getWeight();
        }
        final double mean = weights <= 0 ? 1.0D : total / weights;
        return Math.max(0, Math.min(scale, mean * scale));
    }

    /** Ids of the modifiers read back from the save (only known ones are kept). */
    public Set<String> getSavedModifierIds()
    {
        return savedModifierIds;
    }

    public void write(final CompoundTag compound)
    {
        final ListTag list = new ListTag();
        for (final String id : modifiers.keySet())
        {
            list.add(StringTag.valueOf(id));
        }
        compound.put(TAG_MODIFIERS, list);
    }

    /** Reads the saved modifier ids, dropping ids of modifiers this citizen does not know. */
    public void read(final CompoundTag compound)
    {
        savedModifierIds.clear();
        final Set<String> valid = modifiers.keySet();
        final ListTag list = compound.getList(TAG_MODIFIERS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++)
        {
            final String id = list.getString(i);
            if (valid.contains(id))
            {
                savedModifierIds.add(id);
            }
        }
    }
}
