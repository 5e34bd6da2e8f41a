package com.mivetix.colonyworks.mixin;

import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructureWithWorkOrder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The material-request half of {@link ForceSolidPassMixin}: the same two
 * predicates inside {@code requestMaterials}' filter lambdas get the same
 * tag test, so tagged blocks are counted in the same pass they are built in.
 * Blocks not in the tag keep the original result.
 */
@Mixin(value = AbstractEntityAIStructureWithWorkOrder.class, remap = false)
public abstract class ForceSolidPassScanMixin {

    /**
     * This must stay identical to the tag in ForceSolidPassMixin so that counting and building
     * agree on which pass a block belongs to.
     */
    private static final TagKey<Block> FORCE_SOLID_PASS = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("colonyworks", "force_solid_pass"));

    // The targets are static synthetic lambdas, so the handlers are static too.
    @Redirect(
            method = "lambda$requestMaterials$0",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/ldtteam/structurize/util/BlockUtils;canBlockFloatInAir(Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            remap = false)
    private static boolean colonyworks$bucketForceSolidIntoSolidScan(BlockState block) {
        // This mirrors the skipBuilding redirect. A tagged block is counted in the same bucket the
        // builder places it from.
        return BlockUtils.canBlockFloatInAir(block) || block.is(FORCE_SOLID_PASS);
    }

    /**
     * This pairs with the skipDecorate redirect. It uses the same OR, so counting follows
     * placement.
     */
    @Redirect(
            method = "lambda$requestMaterials$4",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/ldtteam/structurize/util/BlockUtils;isAnySolid(Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            remap = false)
    private static boolean colonyworks$bucketForceSolidOutOfDecoScan(BlockState block) {
        // Untagged blocks keep the original isAnySolid answer here.
        return BlockUtils.isAnySolid(block) || block.is(FORCE_SOLID_PASS);
    }
}
