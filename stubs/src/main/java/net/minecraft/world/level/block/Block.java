// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Block): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind; a singleton compared by identity, named by {@code BuiltInRegistries.BLOCK}. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this, Map.of());
    }

    /** Sets the state {@link #defaultBlockState()} returns (call from a constructor). */
    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The block's item, or air when it has none. */
    @Override
    public Item asItem() {
        return BlockItem.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem bi ? bi.getBlock() : Blocks.AIR;
    }

    /** "block.namespace.path", from the registry name. */
    public String getDescriptionId() {
        if (builtInRegistryHolder.key() == null) return "block.unregistered";
        ResourceLocation id = builtInRegistryHolder.key().location();
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Drops the stack as an item entity at the centre of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack));
    }

    @Override
    public String toString() {
        return "Block{" + (builtInRegistryHolder.key() != null ? builtInRegistryHolder.key().location() : "unregistered") + "}";
    }
}
