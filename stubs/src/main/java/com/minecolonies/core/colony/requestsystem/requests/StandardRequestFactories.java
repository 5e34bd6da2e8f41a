// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.requests.StandardRequestFactories): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.requests;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.manager.RequestMappingHandler;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.IRequestFactory;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Burnable;
import com.minecolonies.api.colony.requestsystem.requestable.Food;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.jetbrains.annotations.NotNull;

/**
 * The standard factories (tokens, static locations, integers, the Stack and Delivery requestables, and one
 * request factory per standard requestable) and the helpers that save a request: its token, requester,
 * state and requestable go through the controller, then parent and children.
 */
public final class StandardRequestFactories {
    private static final String NBT_TOKEN = "Token";
    private static final String NBT_REQUESTER = "Requester";
    private static final String NBT_STATE = "State";
    private static final String NBT_REQUESTED = "Requested";
    private static final String NBT_PARENT = "Parent";
    private static final String NBT_CHILDREN = "Children";

    private StandardRequestFactories() {
    }

    /** Registers the standard factories and requestable-to-request mappings on the controller. */
    public static void registerDefaults(final IFactoryController c) {
        c.registerNewFactory(new StandardToken.Factory());
        c.registerNewFactory(new StaticLocation.Factory());
        c.registerNewFactory(new IntegerFactory());
        c.registerNewFactory(new RequestableFactory<>(Stack.class, (short) 10, Stack::serialize, Stack::deserialize, Stack::serialize,
                Stack::deserialize));
        c.registerNewFactory(new RequestableFactory<>(Delivery.class, (short) 11, Delivery::serialize, Delivery::deserialize,
                Delivery::serialize, Delivery::deserialize));
        register(c, Stack.class, StandardRequests.ItemStackRequest.class, (short) 20, StandardRequests.ItemStackRequest::new);
        register(c, StackList.class, StandardRequests.ItemStackListRequest.class, (short) 21, StandardRequests.ItemStackListRequest::new);
        register(c, RequestTag.class, StandardRequests.ItemTagRequest.class, (short) 22, StandardRequests.ItemTagRequest::new);
        register(c, Tool.class, StandardRequests.ToolRequest.class, (short) 23, StandardRequests.ToolRequest::new);
        register(c, Food.class, StandardRequests.FoodRequest.class, (short) 24, StandardRequests.FoodRequest::new);
        register(c, Burnable.class, StandardRequests.BurnableRequest.class, (short) 25, StandardRequests.BurnableRequest::new);
        register(c, Delivery.class, StandardRequests.DeliveryRequest.class, (short) 26, StandardRequests.DeliveryRequest::new);
    }

    private static <T extends IRequestable, Q extends IRequest<T>> void register(final IFactoryController c, final Class<T> requestable,
            final Class<Q> request, final short id, final RequestConstructor<T, Q> constructor) {
        c.registerNewFactory(new RequestFactory<>(requestable, request, id, constructor));
        RequestMappingHandler.registerRequestableTypeMapping(requestable, request);
    }

    // ---- request (de)serialization helpers ----

    public static CompoundTag serializeToNBT(final HolderLookup.Provider provider, final IFactoryController c, final IRequest<?> request) {
        // Only the token, requester, state, requested value, parent and children are saved here.
        // MineColonies' request serialization also keeps a request's result and its delivery list,
        // and this stub does not.
        final CompoundTag tag = new CompoundTag();
        tag.put(NBT_TOKEN, c.serializeTag(provider, request.getId()));
        tag.put(NBT_REQUESTER, c.serializeTag(provider, request.getRequester()));
        tag.putString(NBT_STATE, request.getState().name());
        tag.put(NBT_REQUESTED, c.serializeTag(provider, request.getRequest()));
        if (request.getParent() != null) {
            tag.put(NBT_PARENT, c.serializeTag(provider, request.getParent()));
        }
        final ListTag children = new ListTag();
        for (final IToken<?> child : request.getChildren()) {
            children.add(c.serializeTag(provider, child));
        }
        tag.put(NBT_CHILDREN, children);
        return tag;
    }

    public static <T extends IRequestable, Q extends IRequest<T>> Q deserializeFromNBT(final HolderLookup.Provider provider,
            final IFactoryController c, final CompoundTag tag, final RequestConstructor<T, Q> constructor) {
        final IToken<?> token = c.deserializeTag(provider, tag.getCompound(NBT_TOKEN));
        final IRequester requester = c.deserializeTag(provider, tag.getCompound(NBT_REQUESTER));
        final RequestState state = RequestState.valueOf(tag.getString(NBT_STATE));
        final T requested = c.deserializeTag(provider, tag.getCompound(NBT_REQUESTED));
        final Q request = constructor.create(requester, token, state, requested);
        if (tag.contains(NBT_PARENT)) {
            request.setParent(c.deserializeTag(provider, tag.getCompound(NBT_PARENT)));
        }
        for (final Tag child : tag.getList(NBT_CHILDREN, Tag.TAG_COMPOUND)) {
            request.addChild(c.deserializeTag(provider, (CompoundTag) child));
        }
        return request;
    }

    public static void serializeToBuffer(final IFactoryController c, final RegistryFriendlyByteBuf buffer, final IRequest<?> request) {
        c.serialize(buffer, request.getId());
        c.serialize(buffer, request.getRequester());
        buffer.writeInt(request.getState().ordinal());
        c.serialize(buffer, request.getRequest());
        buffer.writeBoolean(request.getParent() != null);
        if (request.getParent() != null) {
            c.serialize(buffer, request.getParent());
        }
        buffer.writeInt(request.getChildren().size());
        for (final IToken<?> child : request.getChildren()) {
            c.serialize(buffer, child);
        }
    }

    public static <T extends IRequestable, Q extends IRequest<T>> Q deserializeFromBuffer(final IFactoryController c,
            final RegistryFriendlyByteBuf buffer, final RequestConstructor<T, Q> constructor) {
        final IToken<?> token = c.deserialize(buffer);
        final IRequester requester = c.deserialize(buffer);
        final RequestState state = RequestState.values()[buffer.readInt()];
        final T requested = c.deserialize(buffer);
        final Q request = constructor.create(requester, token, state, requested);
        if (buffer.readBoolean()) {
            request.setParent(c.deserialize(buffer));
        }
        final int children = buffer.readInt();
        for (int i = 0; i < children; i++) {
            request.addChild(c.deserialize(buffer));
        }
        return request;
    }

    // ---- the generic factories ----

    @FunctionalInterface
    public interface RequestConstructor<T extends IRequestable, Q extends IRequest<T>> {
        Q create(IRequester requester, IToken<?> token, RequestState state, T requested);
    }

    @FunctionalInterface
    public interface NbtWriter<T> {
        CompoundTag write(HolderLookup.Provider provider, IFactoryController c, T value);
    }

    @FunctionalInterface
    public interface NbtReader<T> {
        T read(HolderLookup.Provider provider, IFactoryController c, CompoundTag tag);
    }

    @FunctionalInterface
    public interface BufWriter<T> {
        void write(IFactoryController c, RegistryFriendlyByteBuf buffer, T value);
    }

    @FunctionalInterface
    public interface BufReader<T> {
        T read(IFactoryController c, RegistryFriendlyByteBuf buffer);
    }

    /** Makes requests of one class for one requestable class. */
    public static class RequestFactory<T extends IRequestable, Q extends IRequest<T>> implements IRequestFactory<T, Q> {
        private final Class<T> requestable;
        private final Class<Q> request;
        private final short id;
        private final RequestConstructor<T, Q> constructor;

        public RequestFactory(final Class<T> requestable, final Class<Q> request, final short id, final RequestConstructor<T, Q> constructor) {
            this.requestable = requestable;
            this.request = request;
            this.id = id;
            this.constructor = constructor;
        }

        @NotNull
        @Override
        public TypeToken<? extends Q> getFactoryOutputType() {
            return TypeToken.of(request);
        }

        @NotNull
        @Override
        public TypeToken<? extends T> getFactoryInputType() {
            return TypeToken.of(requestable);
        }

        @NotNull
        @Override
        public Q getNewInstance(@NotNull final T input, @NotNull final IRequester requester, @NotNull final IToken<?> token,
                @NotNull final RequestState initialState) {
            return constructor.create(requester, token, initialState, input);
        }

        @NotNull
        @Override
        public CompoundTag serialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final Q q) {
            return serializeToNBT(provider, c, q);
        }

        @NotNull
        @Override
        public Q deserialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final CompoundTag nbt) {
            return deserializeFromNBT(provider, c, nbt, constructor);
        }

        @Override
        public void serialize(@NotNull final IFactoryController c, @NotNull final Q q, @NotNull final RegistryFriendlyByteBuf buffer) {
            serializeToBuffer(c, buffer, q);
        }

        @NotNull
        @Override
        public Q deserialize(@NotNull final IFactoryController c, @NotNull final RegistryFriendlyByteBuf buffer) {
            return deserializeFromBuffer(c, buffer, constructor);
        }

        @Override
        public short getSerializationId() {
            return id;
        }
    }

    /** Saves a requestable through its static serialize/deserialize pair; "creating" one returns the input. */
    public static class RequestableFactory<T extends IRequestable> implements IFactory<T, T> {
        private final Class<T> type;
        private final short id;
        private final NbtWriter<T> nbtWriter;
        private final NbtReader<T> nbtReader;
        private final BufWriter<T> bufWriter;
        private final BufReader<T> bufReader;

        public RequestableFactory(final Class<T> type, final short id, final NbtWriter<T> nbtWriter, final NbtReader<T> nbtReader,
                final BufWriter<T> bufWriter, final BufReader<T> bufReader) {
            this.type = type;
            this.id = id;
            this.nbtWriter = nbtWriter;
            this.nbtReader = nbtReader;
            this.bufWriter = bufWriter;
            this.bufReader = bufReader;
        }

        @NotNull
        @Override
        public TypeToken<? extends T> getFactoryOutputType() {
            return TypeToken.of(type);
        }

        @NotNull
        @Override
        public TypeToken<? extends T> getFactoryInputType() {
            return TypeToken.of(type);
        }

        @NotNull
        @Override
        public T getNewInstance(@NotNull final IFactoryController c, @NotNull final T input, @NotNull final Object... context) {
            return input;
        }

        @NotNull
        @Override
        public CompoundTag serialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final T value) {
            return nbtWriter.write(provider, c, value);
        }

        @NotNull
        @Override
        public T deserialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final CompoundTag nbt) {
            return nbtReader.read(provider, c, nbt);
        }

        @Override
        public void serialize(@NotNull final IFactoryController c, @NotNull final T value, @NotNull final RegistryFriendlyByteBuf buffer) {
            bufWriter.write(c, buffer, value);
        }

        @NotNull
        @Override
        public T deserialize(@NotNull final IFactoryController c, @NotNull final RegistryFriendlyByteBuf buffer) {
            return bufReader.read(c, buffer);
        }

        @Override
        public short getSerializationId() {
            return id;
        }
    }

    /** Integers (e.g. a delivery's priority). */
    public static class IntegerFactory implements IFactory<Integer, Integer> {
        @NotNull
        @Override
        public TypeToken<? extends Integer> getFactoryOutputType() {
            return TypeToken.of(Integer.class);
        }

        @NotNull
        @Override
        public TypeToken<? extends Integer> getFactoryInputType() {
            return TypeToken.of(Integer.class);
        }

        @NotNull
        @Override
        public Integer getNewInstance(@NotNull final IFactoryController c, @NotNull final Integer input, @NotNull final Object... context) {
            return input;
        }

        @NotNull
        @Override
        public CompoundTag serialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final Integer value) {
            final CompoundTag tag = new CompoundTag();
            tag.putInt("Value", value);
            return tag;
        }

        @NotNull
        @Override
        public Integer deserialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c, @NotNull final CompoundTag nbt) {
            return nbt.getInt("Value");
        }

        @Override
        public void serialize(@NotNull final IFactoryController c, @NotNull final Integer value, @NotNull final RegistryFriendlyByteBuf buffer) {
            buffer.writeInt(value);
        }

        @NotNull
        @Override
        public Integer deserialize(@NotNull final IFactoryController c, @NotNull final RegistryFriendlyByteBuf buffer) {
            return buffer.readInt();
        }

        @Override
        public short getSerializationId() {
            return 3;
        }
    }
}
