// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.IRequestable): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.google.common.reflect.TypeToken;

import java.util.Set;
import java.util.stream.Collectors;

/** What a request asks for. */
public interface IRequestable {
    /** The supertypes of this requestable's class (without the class itself). */
    default Set<TypeToken<?>> getSuperClasses() {
        final TypeToken<?> self = TypeToken.of(getClass());
        return self.getTypes().stream().filter(t -> !t.equals(self)).collect(Collectors.toUnmodifiableSet());
    }
}
