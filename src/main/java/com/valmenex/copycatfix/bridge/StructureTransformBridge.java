/*
 * Reaches Create's StructureTransform through reflection so copycat block states and block
 * entities can be rotated and mirrored without a compile-time dependency on Create. init resolves
 * one constructor and two apply overloads once, under double-checked locking, and records whether
 * all three were found. build makes a transform object that callers pass back, untyped, to
 * applyToBlockState and applyToBlockEntity. Failures are logged and lead to no change: build
 * returns null, and a null transform or a missing API leaves the state or block entity as given.
 */
package com.valmenex.copycatfix.bridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.valmenex.copycatfix.CopycatWEFix;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StructureTransformBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    private static final String STRUCTURE_TRANSFORM_FQN =
            "com.simibubi.create.content.contraptions.StructureTransform";

    private static volatile boolean initialised = false;
    private static volatile boolean available = false;

    /**
     * Written only inside init under the lock; they are read after the volatile initialised check,
     * which publishes them.
     */
    @Nullable private static Constructor<?> structureTransformCtor;
    @Nullable private static Method applyBlockStateMethod;
    @Nullable private static Method applyBlockEntityMethod;

    private StructureTransformBridge() {}

    private static void init() {
        if (initialised) return;
        synchronized (StructureTransformBridge.class) {
            if (initialised) return;
            try {
                Class<?> structureTransformClass = Class.forName(
                        STRUCTURE_TRANSFORM_FQN, false, StructureTransformBridge.class.getClassLoader());

                structureTransformCtor = structureTransformClass.getConstructor(
                        BlockPos.class, Direction.Axis.class, Rotation.class, Mirror.class);

                applyBlockStateMethod = structureTransformClass.getMethod(
                        "apply", BlockState.class);

                applyBlockEntityMethod = structureTransformClass.getMethod(
                        "apply", BlockEntity.class);

                available = true;
                LOGGER.info("[CopycatWEFix] Located Create StructureTransform at {}; bridge active.",
                        STRUCTURE_TRANSFORM_FQN);
            } catch (ClassNotFoundException e) {
                LOGGER.warn("[CopycatWEFix] Create's StructureTransform not found on classpath. " +
                        "Copycat material transforms will be a no-op. This is expected if Create " +
                        "is not installed.");
            } catch (NoSuchMethodException | LinkageError e) {
                LOGGER.error("[CopycatWEFix] Create's StructureTransform API signature has " +
                        "changed or is inaccessible: {}", e.toString());
            } finally {
                // Set in finally so a failed lookup is not retried; available then stays false and
                // the public methods skip the transform.
                initialised = true;
            }
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    @Nullable
    public static Object build(BlockPos offset, @Nullable Direction.Axis axis,
                               Rotation rotation, Mirror mirror) {
        init();
        if (!available || structureTransformCtor == null) return null;
        try {
            return structureTransformCtor.newInstance(offset, axis, rotation, mirror);
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] Failed to construct StructureTransform: {}", t.toString());
            return null;
        }
    }

    public static BlockState applyToBlockState(@Nullable Object st, BlockState state) {
        // Checked before init, so a null transform returns at once without triggering the class
        // lookup.
        if (st == null) return state;
        init();
        if (!available || applyBlockStateMethod == null) return state;
        try {
            Object result = applyBlockStateMethod.invoke(st, state);
            // A result that is not a BlockState, including null, falls back to the input state.
            return result instanceof BlockState bs ? bs : state;
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] StructureTransform.apply(BlockState) threw: {}", t.toString());
            return state;
        }
    }

    public static void applyToBlockEntity(@Nullable Object st, BlockEntity be) {
        if (st == null) return;
        init();
        if (!available || applyBlockEntityMethod == null) return;
        try {
            // Mutates the block entity in place; the return value is ignored.
            applyBlockEntityMethod.invoke(st, be);
        } catch (Throwable t) {
            LOGGER.error("[CopycatWEFix] StructureTransform.apply(BlockEntity) threw: {}", t.toString());
        }
    }
}
