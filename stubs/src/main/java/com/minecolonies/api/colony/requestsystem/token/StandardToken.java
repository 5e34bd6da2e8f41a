// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.token.StandardToken): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.token;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.FactoryVoidInput;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.Objects;
import java.util.UUID;

/** A token identified by a UUID. */
public class StandardToken implements IToken<UUID> {
    private final UUID id;

    public StandardToken() {
        this(UUID.randomUUID());
    }

    public StandardToken(final UUID id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    @Override
    public UUID getIdentifier() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof IToken<?> t && id.equals(t.getIdentifier()));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "StandardToken{" + id + "}";
    }

    /** Creates fresh random tokens (void input) and stores a token as its UUID. */
    public static class Factory implements IFactory<FactoryVoidInput, StandardToken> {
        public static final short ID = 1;

        @Override
        public TypeToken<? extends StandardToken> getFactoryOutputType() {
            return TypeToken.of(StandardToken.class);
        }

        @Override
        public TypeToken<? extends FactoryVoidInput> getFactoryInputType() {
            return TypeToken.of(FactoryVoidInput.class);
        }

        @Override
        public StandardToken getNewInstance(final IFactoryController c, final FactoryVoidInput in, final Object... context) {
            return context.length > 0 && context[0] instanceof UUID u ? new StandardToken(u) : new StandardToken();
        }

        @Override
        public CompoundTag serialize(final HolderLookup.Provider provider, final IFactoryController c, final StandardToken token) {
            final CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", token.getIdentifier());
            return tag;
        }

        @Override
        public StandardToken deserialize(final HolderLookup.Provider provider, final IFactoryController c, final CompoundTag nbt) {
            return new StandardToken(nbt.getUUID("Id"));
        }

        @Override
        public void serialize(final IFactoryController c, final StandardToken token, final RegistryFriendlyByteBuf buf) {
            buf.writeUUID(token.getIdentifier());
        }

        @Override
        public StandardToken deserialize(final IFactoryController c, final RegistryFriendlyByteBuf buf) {
            return new StandardToken(buf.readUUID());
        }

        @Override
        public short getSerializationId() {
            return ID;
        }
    }
}
