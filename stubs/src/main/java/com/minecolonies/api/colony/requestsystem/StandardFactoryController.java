// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.StandardFactoryController): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.FactoryVoidInput;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.core.colony.requestsystem.requests.StandardRequestFactories;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The factory registry. Saved data is a compound {@code {Type: <serialization id>, Data: <factory data>}};
 * buffers carry the id as an int followed by the factory's data. The first {@link #getInstance()} registers
 * the standard factories (tokens, locations, integers, requestables and their requests).
 */
public final class StandardFactoryController implements IFactoryController {
    private static final String TAG_TYPE = "Type";
    private static final String TAG_DATA = "Data";

    private static StandardFactoryController instance;

    private final List<IFactory<?, ?>> factories = new ArrayList<>();
    private final Map<Short, IFactory<?, ?>> byId = new HashMap<>();

    private StandardFactoryController() {
    }

    public static synchronized StandardFactoryController getInstance() {
        if (instance == null) {
            instance = new StandardFactoryController();
            StandardRequestFactories.registerDefaults(instance);
        }
        return instance;
    }

    @Override
    public synchronized void registerNewFactory(@NotNull final IFactory<?, ?> factory) {
        final short id = factory.getSerializationId();
        if (byId.containsKey(id)) {
            throw new IllegalArgumentException("Serialization id " + id + " is already used by " + byId.get(id).getClass().getName());
        }
        final Class<?> out = factory.getFactoryOutputType().getRawType();
        for (final IFactory<?, ?> f : factories) {
            if (f.getFactoryOutputType().getRawType() == out && f.getFactoryInputType().getRawType() == factory.getFactoryInputType().getRawType()) {
                throw new IllegalArgumentException("A factory for " + out.getName() + " is already registered");
            }
        }
        factories.add(factory);
        byId.put(id, factory);
    }

    @Override
    public <OUTPUT> OUTPUT getNewInstance(@NotNull final TypeToken<? extends OUTPUT> requestedType) {
        return getNewInstance(requestedType, FactoryVoidInput.INSTANCE);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <INPUT, OUTPUT> OUTPUT getNewInstance(@NotNull final TypeToken<? extends OUTPUT> requestedType, @NotNull final INPUT input,
            @NotNull final Object... context) {
        final Class<?> wanted = requestedType.getRawType();
        IFactory best = null;
        synchronized (this) {
            for (final IFactory<?, ?> f : factories) {
                final Class<?> out = f.getFactoryOutputType().getRawType();
                if (!wanted.isAssignableFrom(out) || !f.getFactoryInputType().getRawType().isInstance(input)) {
                    continue;
                }
                if (out == wanted) {
                    best = f;
                    break;
                }
                if (best == null) {
                    best = f;
                }
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("No factory creates " + requestedType + " from " + input.getClass().getName());
        }
        return (OUTPUT) best.getNewInstance(this, input, context);
    }

    /** The most specific registered factory whose output type accepts the object. */
    @SuppressWarnings("rawtypes")
    private synchronized IFactory factoryFor(final Object object) {
        IFactory best = null;
        for (final IFactory<?, ?> f : factories) {
            final Class<?> out = f.getFactoryOutputType().getRawType();
            if (out.isInstance(object) && (best == null || best.getFactoryOutputType().getRawType().isAssignableFrom(out))) {
                best = f;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("No factory serializes " + object.getClass().getName());
        }
        return best;
    }

    private synchronized IFactory<?, ?> factoryFor(final short id) {
        final IFactory<?, ?> f = byId.get(id);
        if (f == null) {
            throw new IllegalArgumentException("No factory with serialization id " + id);
        }
        return f;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> CompoundTag serializeTag(@NotNull final HolderLookup.Provider provider, @NotNull final OUTPUT object) {
        final IFactory<?, OUTPUT> f = factoryFor(object);
        final CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_TYPE, f.getSerializationId());
        tag.put(TAG_DATA, f.serialize(provider, this, object));
        return tag;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> OUTPUT deserializeTag(@NotNull final HolderLookup.Provider provider, @NotNull final CompoundTag compound) {
        if (!compound.contains(TAG_TYPE)) {
            throw new IllegalArgumentException("Compound carries no factory id");
        }
        final IFactory<?, OUTPUT> f = (IFactory<?, OUTPUT>) factoryFor((short) compound.getInt(TAG_TYPE));
        try {
            return f.deserialize(provider, this, compound.getCompound(TAG_DATA));
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Throwable t) {
            throw new IllegalArgumentException("Factory " + f.getSerializationId() + " failed to read", t);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> void serialize(@NotNull final RegistryFriendlyByteBuf buffer, @NotNull final OUTPUT object) {
        final IFactory<?, OUTPUT> f = factoryFor(object);
        buffer.writeInt(f.getSerializationId());
        f.serialize(this, object, buffer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> OUTPUT deserialize(@NotNull final RegistryFriendlyByteBuf buffer) {
        final IFactory<?, OUTPUT> f = (IFactory<?, OUTPUT>) factoryFor((short) buffer.readInt());
        try {
            return f.deserialize(this, buffer);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Throwable t) {
            throw new IllegalArgumentException("Factory " + f.getSerializationId() + " failed to read", t);
        }
    }
}
