// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.capabilities.BlockCapability): plain replacement for the stand-in host.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * A capability that blocks expose at a position, with a context (a side for item handlers).
 * The lookup ({@link #getCapability(Level, BlockPos, BlockState, BlockEntity, Object)}, which
 * {@code Level.getCapability} calls) asks the registered providers in order; if none answers and
 * the block entity itself is an instance of the capability type, the block entity is returned.
 */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final List<IBlockCapabilityProvider<T, C>> providers = new CopyOnWriteArrayList<>();

    private BlockCapability(final ResourceLocation name, final Class<T> typeClass, final Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public static <T, C> BlockCapability<T, C> create(final ResourceLocation name, final Class<T> typeClass, final Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public static <T> BlockCapability<T, @Nullable Direction> createSided(final ResourceLocation name, final Class<T> typeClass) {
        return new BlockCapability<>(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    /** Adds a provider; providers are asked in the order they were added. */
    public void registerProvider(final IBlockCapabilityProvider<T, C> provider) {
        providers.add(provider);
    }

    /** Adds a provider for block entities of the given class (and its subclasses). */
    public <BE extends BlockEntity> void registerBlockEntity(final Class<BE> blockEntityClass,
                                                             final BiFunction<? super BE, C, ? extends T> provider) {
        registerProvider((level, pos, state, be, context) ->
                blockEntityClass.isInstance(be) ? provider.apply(blockEntityClass.cast(be), context) : null);
    }

    public void clearProviders() {
        providers.clear();
    }

    @Nullable
    public T getCapability(final Level level, final BlockPos pos, @Nullable final BlockState state,
                           @Nullable final BlockEntity blockEntity, @Nullable final C context) {
        for (final IBlockCapabilityProvider<T, C> provider : providers) {
            final T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return typeClass.isInstance(blockEntity) ? typeClass.cast(blockEntity) : null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }

    @FunctionalInterface
    public interface IBlockCapabilityProvider<T, C> {
        @Nullable
        T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context);
    }
}
