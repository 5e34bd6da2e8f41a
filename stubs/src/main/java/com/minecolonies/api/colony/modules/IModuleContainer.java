// Stand-in for MineColonies (com.minecolonies.api.colony.modules.IModuleContainer): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.modules;

/** Something that holds modules of type {@code T}, e.g. a building. */
public interface IModuleContainer<T>
{
    /** Adds a module; called when the building is produced from its registry entry. */
    void registerModule(T module);

    /** The first module that is an instance of {@code clazz}, or null. */
    <M extends T> M getFirstModuleOccurance(Class<M> clazz);

    /** Whether a module that is an instance of {@code clazz} is present. */
    boolean hasModule(Class<? extends T> clazz);
}
