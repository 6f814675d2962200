/*
 * Hooks the return of WorldEdit's BlockTransformExtent.getFullBlock so that, while a non-identity
 * transform is active, a block read through the extent also gets its outer state rewritten by
 * CopycatOuterStateTransformer. The return value is replaced only when the transformer hands back
 * a different object, so blocks it leaves alone pass through untouched.
 */
package com.valmenex.copycatfix.mixin;

import com.valmenex.copycatfix.transform.CopycatOuterStateTransformer;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.world.block.BaseBlock;

import net.neoforged.neoforgespi.ILaunchContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockTransformExtent.class, remap = false)
public abstract class BlockTransformExtentMixin {

    @Shadow(remap = false)
    public abstract Transform getTransform();

    @Inject(
            method = "getFullBlock(Lcom/sk89q/worldedit/math/BlockVector3;)Lcom/sk89q/worldedit/world/block/BaseBlock;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void copycatwefix$transformOuterState(BlockVector3 position,
                                                  CallbackInfoReturnable<BaseBlock> cir) {
        BaseBlock original = cir.getReturnValue();
        // A null result from the original method is returned as is.
        if (original == null) return;

        Transform transform = getTransform();
        if (transform == null || transform.isIdentity()) return;

        String blockId = original.getBlockType().getId();
        ILaunchContext.LOGGER.debug("[CopycatWEFix] BlockTransformExtentMixin.getFullBlock fired at {}: blockId={}",
                position, blockId);

        BaseBlock transformed = CopycatOuterStateTransformer.transformOuterState(original, transform);
        // Compared by reference, so setReturnValue runs only when a new object came back.
        if (transformed != original) {
            ILaunchContext.LOGGER.debug("[CopycatWEFix] BlockTransformExtentMixin: transformed {} → new state {}",
                    blockId, transformed.toImmutableState());
            cir.setReturnValue(transformed);
        }
    }
}
