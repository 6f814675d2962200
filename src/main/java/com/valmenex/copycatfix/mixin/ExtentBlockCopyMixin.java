/*
 * Redirects the setBlock call inside WorldEdit's ExtentBlockCopy.apply so each copied block is
 * transformed before it is written. When the copy has a non-identity transform and the block is a
 * BaseBlock, the outer state first goes through CopycatOuterStateTransformer. Any block entity NBT
 * is then loaded into a real Minecraft BlockEntity, passed to Create's StructureTransform through
 * the bridge, and saved back. Each stage catches its own failures and keeps the last good block,
 * so a failed transform still writes a block instead of aborting the copy.
 */
package com.valmenex.copycatfix.mixin;

import com.valmenex.copycatfix.CopycatWEFix;
import com.valmenex.copycatfix.bridge.NBTBridge;
import com.valmenex.copycatfix.bridge.StructureTransformBridge;
import com.valmenex.copycatfix.transform.CopycatOuterStateTransformer;
import com.valmenex.copycatfix.transform.WorldEditToStructureTransform;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.block.ExtentBlockCopy;
import com.sk89q.worldedit.internal.block.BlockStateIdAccess;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.util.concurrency.LazyReference;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.enginehub.linbus.tree.LinCompoundTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ExtentBlockCopy.class, remap = false)
public abstract class ExtentBlockCopyMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    /**
     * The copy's own transform, read by both the redirect and transformBlockEntityNbt; null means
     * no transform.
     */
    @Shadow(remap = false)
    @Nullable
    @Final
    private Transform transform;

    @Redirect(
            method = "apply(Lcom/sk89q/worldedit/math/BlockVector3;)Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/sk89q/worldedit/extent/Extent;"
                            + "setBlock(Lcom/sk89q/worldedit/math/BlockVector3;"
                            + "Lcom/sk89q/worldedit/world/block/BlockStateHolder;)Z"
            ),
            remap = false
    )
    private <T extends BlockStateHolder<T>> boolean copycatwefix$interceptSetBlock(
            Extent destination,
            BlockVector3 destPos,
            T block) throws WorldEditException {

        // With no transform, or the identity, the original call is made unchanged.
        if (transform == null || transform.isIdentity()) {
            return destination.setBlock(destPos, block);
        }

        // Only a BaseBlock carries NBT; other holders are written as given.
        if (!(block instanceof BaseBlock baseBlock)) {
            return destination.setBlock(destPos, block);
        }

        String blockId = baseBlock.getBlockType().getId();
        LOGGER.debug("[CopycatWEFix] interceptSetBlock at {} (blockType={})", destPos, blockId);

        BaseBlock transformedBlock;

        try {
            transformedBlock = CopycatOuterStateTransformer.transformOuterState(baseBlock, transform);
            if (transformedBlock != baseBlock) {
                LOGGER.debug("[CopycatWEFix] Outer state transformed for {}: {} -> {}",
                        destPos, baseBlock.toImmutableState(), transformedBlock.toImmutableState());
            }
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] Outer state transform failed at {}: {}", destPos, t.toString());
            // Falls back to the untransformed block so the NBT step and the write still run.
            transformedBlock = baseBlock;
        }

        try {
            // Works on the block whose outer state was already transformed; if this throws,
            // transformedBlock keeps that outer-state result.
            transformedBlock = transformBlockEntityNbt(transformedBlock, destPos);
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] BE NBT transform failed at {}: {}", destPos, t.toString());
        }

        return destination.setBlock(destPos, transformedBlock);
    }

    // Round-trips the block entity NBT through a real BlockEntity so Create's StructureTransform can rewrite it.
    private BaseBlock transformBlockEntityNbt(BaseBlock block, BlockVector3 destPos) {
        // A block with no NBT reference has nothing for the block entity step to rewrite.
        LazyReference<LinCompoundTag> nbtRef = block.getNbtReference();
        if (nbtRef == null) {
            LOGGER.debug("[CopycatWEFix] No NBT on block at {} — skipping BE transform", destPos);
            return block;
        }

        // Built before the NBT is read, so a null result skips all the conversion work.
        Object structureTransform = WorldEditToStructureTransform.build(transform);
        if (structureTransform == null) {
            LOGGER.debug("[CopycatWEFix] WorldEditToStructureTransform.build returned null at {} — skipping BE transform", destPos);
            return block;
        }

        LinCompoundTag linTag = nbtRef.getValue();
        // Throws IllegalStateException when WorldEdit's converter is missing; the caller's catch
        // logs it and keeps the block.
        CompoundTag mcNbt = NBTBridge.toMc(linTag);

        // Takes the running server's overworld, used only for its registry access; with no server
        // the level is null.
        net.minecraft.world.level.Level level = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer() != null
                ? net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer()
                .getLevel(net.minecraft.world.level.Level.OVERWORLD)
                : null;

        if (level == null) {
            LOGGER.warn("[CopycatWEFix] Could not resolve Level for BE NBT transform at {}", destPos);
            return block;
        }

        RegistryAccess access = level.registryAccess();

        // Writes the destination into the tag before loading, so the tag agrees with the position
        // the block entity is created at.
        BlockPos mcPos = new BlockPos(destPos.x(), destPos.y(), destPos.z());
        mcNbt.putInt("x", mcPos.getX());
        mcNbt.putInt("y", mcPos.getY());
        mcNbt.putInt("z", mcPos.getZ());

        // This state decides which block entity loadStatic may create; it is the state of the
        // block passed in, which already carries the outer-state result.
        BlockState stateForBe = weBlockStateToMc(block.toImmutableState());
        if (stateForBe == null) {
            LOGGER.warn("[CopycatWEFix] Could not resolve MC BlockState for {} at {}",
                    block.getBlockType().getId(), destPos);
            return block;
        }

        // An in-memory block entity not attached to any level, which StructureTransform then
        // mutates directly.
        BlockEntity be = BlockEntity.loadStatic(
                mcPos, stateForBe, mcNbt, access);
        if (be == null) {
            LOGGER.warn("[CopycatWEFix] BlockEntity.loadStatic returned null at {} (id={} in NBT)",
                    destPos, mcNbt.getString("id"));
            return block;
        }
        LOGGER.debug("[CopycatWEFix] Loaded BE in memory at {}: {}", mcPos, be.getClass().getName());
        StructureTransformBridge.applyToBlockEntity(structureTransform, be);

        LOGGER.debug("[CopycatWEFix] StructureTransform.apply(BE) completed in memory at {}", mcPos);
        // saveWithFullMetadata emits the id and position, which the check below requires before
        // the NBT goes back to WorldEdit.
        CompoundTag newNbt = be.saveWithFullMetadata(access);

        if (!newNbt.contains("id") || !newNbt.contains("x") || !newNbt.contains("y") || !newNbt.contains("z")) {
            LOGGER.warn("[CopycatWEFix] Transformed BE NBT missing required fields at {}", mcPos);
            return block;
        }
        LinCompoundTag newLinTag = NBTBridge.toLin(newNbt);
        BaseBlock newBlock = transformedBlockState(block, transform);
        if (newBlock == null) {
            // newBlock is null from transformedBlockState, so the block keeps its current state
            // and only its NBT is swapped for the transformed tag.
            return block.toImmutableState().toBaseBlock(LazyReference.computed(newLinTag));
        }
        return newBlock.toImmutableState().toBaseBlock(LazyReference.computed(newLinTag));
    }

    @Nullable
    private static BlockState weBlockStateToMc(com.sk89q.worldedit.world.block.BlockState weState) {
        try {
            // Maps WorldEdit's state to Minecraft's through the internal numeric id; an id flagged
            // invalid has no Minecraft state, and null makes the caller keep the block.
            int stateId = BlockStateIdAccess.getBlockStateId(weState);
            if (!BlockStateIdAccess.isValidInternalId(stateId)) return null;
            return Block.stateById(stateId);
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] weBlockStateToMc failed: {}", t.toString());
            return null;
        }
    }

    // Always null: the outer state is already transformed before the NBT step.
    @Nullable
    private static BaseBlock transformedBlockState(BaseBlock block, Transform transform) {
        return null;
    }
}
