// Stand-in for MineColonies (com.minecolonies.core.colony.interactionhandling.StandardInteraction): plain replacement for the stand-in host.
package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.interactionhandling.IChatPriority;
import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;
import net.minecraft.network.chat.Component;

import java.util.function.Predicate;

/** Interaction that stays while the validator registered under its validator key holds. */
public class StandardInteraction extends ServerCitizenInteraction
{
    private final Component validator;

    public StandardInteraction(final Component inquiry, final Component validator, final IChatPriority priority)
    {
        super(inquiry, priority);
        this.validator = validator;
    }

    public Component getValidator()
    {
        return validator;
    }

    @Override
    public boolean isValid(final ICitizenData citizen)
    {
        final Predicate<ICitizenData> predicate = InteractionValidatorRegistry.getStandardInteractionValidatorPredicate(validator);
        return predicate == null || predicate.test(citizen);
    }
}
