/*
 * Rewrites a WorldEdit block, after WorldEdit has already transformed it, so that copycat blocks
 * end up with the right state. It first checks the id prefix, then converts the WorldEdit state to
 * a Minecraft state through their shared numeric state id. The byte variant goes through the
 * corner-bit algorithm. Every other variant has WorldEdit's transform undone and then gets the
 * matching Create structure transform through the bridge. The result is converted back by id and
 * keeps the original NBT reference, and any failed conversion or unsupported transform returns the
 * input block unchanged.
 */
package com.valmenex.copycatfix.transform;

import com.valmenex.copycatfix.CopycatWEFix;
import com.valmenex.copycatfix.bridge.StructureTransformBridge;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.internal.block.BlockStateIdAccess;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.util.concurrency.LazyReference;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Block;

import org.enginehub.linbus.tree.LinCompoundTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches the per-variant outer-state transforms for copycat blocks: the corner-bit algorithm
 * for byte blocks, and a Create structure transform for the other variants.
 */
public final class CopycatOuterStateTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    /** Block ids handled by the corner-bit algorithm. */
    private static final Set<String> BYTE_ALGORITHM_BLOCK_IDS =
            Set.of("copycats:copycat_byte");

    /**
     * This is a prefix match, so copycat_byte also passes this check; the byte-id set then routes
     * it to the corner algorithm.
     */
    private static final Set<String> COPYCAT_ID_PREFIXES = Set.of(
            "copycats:copycat_", "create:copycat_");

    private CopycatOuterStateTransformer() {
    }

    /**
     * For copycat variants, rewrite the already transformed {@link BaseBlock} to the correct
     * post-transform state for this variant, keeping its NBT. Returns {@code block} unchanged for
     * non-copycat blocks or when the state can't be adapted.
     */
    public static BaseBlock transformOuterState(BaseBlock block, Transform transform) {
        if (transform == null || transform.isIdentity()) {
            return block;
        }
        BlockState weState = block.toImmutableState();
        BlockType blockType = weState.getBlockType();
        String blockId = blockType.getId();
        if (!isCopycat(blockId)) {
            return block;
        }

        LOGGER.debug("[CopycatWEFix] transformOuterState: blockId={}, transform type={}",
                blockId, transform.getClass().getSimpleName());

        net.minecraft.world.level.block.state.BlockState mcState = weBlockStateToMc(weState);
        if (mcState == null) {
            LOGGER.warn(
                    "[CopycatWEFix] Could not adapt WE state {} to MC; leaving unchanged.",
                    weState);
            return block;
        }

        net.minecraft.world.level.block.state.BlockState newMcState;
        // The corner algorithm runs directly on the incoming state, with no inverse step.
        if (BYTE_ALGORITHM_BLOCK_IDS.contains(blockId)) {
            newMcState = CopycatByteAlgorithm.transformOuterState(mcState, transform);
        } else {
            // Undo WorldEdit's transform on the state via its inverse, then apply the
            // equivalent Create structure transform to the original state instead.
            Object structureTransform = WorldEditToStructureTransform.build(transform);
            // build returns null for identity transforms, transforms with no affine part, and
            // matrices it doesn't recognise, so such blocks keep WorldEdit's own result.
            if (structureTransform == null) {
                LOGGER.warn("[CopycatWEFix] WorldEditToStructureTransform.build returned null for transform {}", transform);
                return block;
            }
            BlockState originalWeState;
            try {
                // Applying the inverse recovers the state from before the transform, so the Create
                // transform starts from the original orientation and isn't stacked on top of
                // WorldEdit's.
                originalWeState = BlockTransformExtent.transform(weState, transform.inverse());
            } catch (Throwable t) {
                LOGGER.warn("[CopycatWEFix] Failed to un-transform WE state for {}: {}. Using transformed state as-is.", blockId, t.toString());
                // In this fallback the structure transform then acts on an already transformed
                // state.
                originalWeState = weState;
            }
            net.minecraft.world.level.block.state.BlockState originalMcState =
                    weBlockStateToMc(originalWeState);
            if (originalMcState == null) {
                LOGGER.warn("[CopycatWEFix] Could not adapt original WE state to MC for {}", blockId);
                return block;
            }
            newMcState = StructureTransformBridge.applyToBlockState(structureTransform, originalMcState);
        }
        // This is an identity check, not equals. It catches the byte algorithm returning its input
        // object when it bails, and a structure result that is the same instance as WorldEdit's.
        if (newMcState == mcState) {
            LOGGER.debug("[CopycatWEFix] transformOuterState: no change for blockId={}", blockId);
            return block;
        }

        BlockState newWeState = mcBlockStateToWe(newMcState);
        if (newWeState == null) {
            LOGGER.warn("[CopycatWEFix] Could not adapt transformed MC state {} back to WE.", newMcState);
            return block;
        }
        LOGGER.debug("[CopycatWEFix] Outer state transformed for {}: {} -> {}", blockId, weState,
                newWeState);
        // Preserve NBT across the state swap.
        LazyReference<LinCompoundTag> nbtRef = block.getNbtReference();
        // With no NBT reference, the plain toBaseBlock() overload builds the block without NBT.
        if (nbtRef == null) {
            return newWeState.toBaseBlock();
        }
        return newWeState.toBaseBlock(nbtRef);
    }

    private static boolean isCopycat(String blockId) {
        for (String prefix : COPYCAT_ID_PREFIXES) {
            if (blockId.startsWith(prefix)) return true;
        }
        return false;
    }

    @Nullable
    private static net.minecraft.world.level.block.state.BlockState weBlockStateToMc(BlockState weState) {
        try {
            // WorldEdit's internal state id is reused as the index into Minecraft's state-by-id
            // table, so both sides must agree on that numbering.
            int stateId = BlockStateIdAccess.getBlockStateId(weState);
            if (!BlockStateIdAccess.isValidInternalId(stateId)) {
                return null;
            }
            return Block.stateById(stateId);
        } catch (Throwable t) {
            // Any failure is logged and turned into null, which makes the caller return the block
            // unchanged.
            LOGGER.error("[CopycatWEFix] weBlockStateToMc failed: {}", t.toString());
            return null;
        }
    }

    @Nullable
    private static BlockState mcBlockStateToWe(net.minecraft.world.level.block.state.BlockState mcState) {
        try {
            int stateId = Block.BLOCK_STATE_REGISTRY.getId(mcState);
            // A negative id from the registry means the state isn't registered, so there is no
            // WorldEdit state to map it to.
            if (stateId < 0) return null;
            return BlockStateIdAccess.getBlockStateById(stateId);
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] mcBlockStateToWe failed: {}", t.toString());
            return null;
        }
    }
}
