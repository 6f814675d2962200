package com.valmenex.copycatfix.transform;

import com.valmenex.copycatfix.CopycatWEFix;
import com.valmenex.copycatfix.bridge.StructureTransformBridge;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.CombinedTransform;
import com.sk89q.worldedit.math.transform.Identity;
import com.sk89q.worldedit.math.transform.Transform;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a WorldEdit {@link Transform} into a Create {@code StructureTransform}. Handles the
 * four quarter-turn Y-rotations and the horizontal reflections; a vertical flip gets a best-effort
 * mapping, and other matrices are left alone.
 */
public final class WorldEditToStructureTransform {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);
    /**
     * Combined transforms multiply doubles, so entries can land near, but not exactly on, 0 or ±1.
     */
    private static final double TOLERANCE = 1e-6;

    private WorldEditToStructureTransform() {}

    /**
     * Build the Create {@code StructureTransform} matching the linear part of the WorldEdit
     * transform. Returns {@code null} for identity, for transforms without an affine part, or for
     * matrices that can't be reduced to a Mojang rotation/mirror.
     */
    @Nullable
    public static Object build(@Nullable Transform transform) {
        if (transform == null) {
            return null;
        }
        if (transform.isIdentity() || transform instanceof Identity) {
            return null;
        }

        AffineTransform affine = extractAffineTransform(transform);
        if (affine == null) {
            LOGGER.debug("[CopycatWEFix] Transform {} is not an AffineTransform; skipping.", transform.getClass().getName());
            return null;
        }
        // Combined children can cancel out, for example two 180° turns, leaving an identity
        // affine.
        if (affine.isIdentity()) {
            return null;
        }

        return classify(affine);
    }

    /**
     * Returns the transform itself if it is an {@link AffineTransform}; for a
     * {@link CombinedTransform}, reads its children via reflection and combines their affine parts
     * in order. Returns {@code null} if no affine part is found.
     */
    @Nullable
    private static AffineTransform extractAffineTransform(Transform t) {
        if (t instanceof AffineTransform at) {
            return at;
        }
        if (t instanceof CombinedTransform ct) {
            try {
                Field transformsField = CombinedTransform.class.getDeclaredField("transforms");
                transformsField.setAccessible(true);
                Object transformsObj = transformsField.get(ct);
                if (!(transformsObj instanceof Transform[] arr)) {
                    return null;
                }
                AffineTransform combined = null;
                for (Transform child : arr) {
                    AffineTransform childAffine = extractAffineTransform(child);
                    if (childAffine != null) {
                        combined = (combined == null) ? childAffine : combined.combine(childAffine);
                    }
                }
                return combined;
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.debug("[CopycatWEFix] Could not reflect into CombinedTransform: {}", e.toString());
                return null;
            }
        }
        return null;
    }

    /**
     * Classify the horizontal (XZ) part of an {@link AffineTransform}'s linear matrix into a
     * rotation/mirror pair and build the corresponding Create {@code StructureTransform} with
     * pivot = {@code BlockPos.ZERO}. Returns {@code null} if the matrix isn't recognised.
     */
    @Nullable
    private static Object classify(AffineTransform at) {
        // coefficients(): [0,1,2 | 3] [4,5,6 | 7] [8,9,10 | 11]
        double[] c = at.coefficients();
        // Only the XZ block and m11 are read. Entries that mix Y with X or Z never affect the
        // result.
        double m00 = c[0], m02 = c[2];
        double m11 = c[5];
        double m20 = c[8], m22 = c[10];

        // Detect vertical flip first (m11 = -1 means y -> -y).
        if (m11 < -TOLERANCE) {
            LOGGER.debug("[CopycatWEFix] Detected vertical flip (m11={}); using best-effort (Axis.X, CLOCKWISE_180, LEFT_RIGHT).", m11);
            return StructureTransformBridge.build(BlockPos.ZERO, Direction.Axis.X, Rotation.CLOCKWISE_180, Mirror.LEFT_RIGHT);
        }

        // For non-vertical-flip transforms, extract the horizontal (XZ) part.
        int r00 = round(m00), r02 = round(m02);
        int r20 = round(m20), r22 = round(m22);

        // For the 2x2 XZ block, det +1 means a rotation and -1 a reflection. Example CW_90: 0*0 -
        // (-1)(1) = 1. A sentinel can still give ±1 (r02 = MIN_VALUE, r20 = 0 gives a product of
        // 0), but then it fails every exact pattern below and returns null.
        int det = r00 * r22 - r02 * r20;
        Direction.Axis axis;
        Mirror mirror;
        Rotation rotation;

        if (det == 1) {
            // Pure rotation in the XZ plane. No reflection — Mirror.NONE.
            axis = Direction.Axis.Y;
            mirror = Mirror.NONE;
            if (r00 == 1 && r22 == 1 && r02 == 0 && r20 == 0) {
                rotation = Rotation.NONE;
            } else if (r00 == 0 && r22 == 0 && r02 == -1 && r20 == 1) {
                // x' = -z and z' = x, so east (1, 0) goes to south (0, 1), which is clockwise seen
                // from above.
                rotation = Rotation.CLOCKWISE_90;
            } else if (r00 == -1 && r22 == -1 && r02 == 0 && r20 == 0) {
                rotation = Rotation.CLOCKWISE_180;
            } else if (r00 == 0 && r22 == 0 && r02 == 1 && r20 == -1) {
                rotation = Rotation.COUNTERCLOCKWISE_90;
            } else {
                LOGGER.debug("[CopycatWEFix] Unrecognised rotation matrix: [{},{},{},{}]",
                        r00, r02, r20, r22);
                return null;
            }
        } else if (det == -1) {
            // Reflection in the XZ plane, possibly combined with a rotation.
            if (r00 == -1 && r22 == 1 && r02 == 0 && r20 == 0) {
                // Flip X axis (x -> -x): FRONT_BACK with identity rotation.
                axis = null;
                rotation = Rotation.NONE;
                mirror = Mirror.FRONT_BACK;
            } else if (r00 == 1 && r22 == -1 && r02 == 0 && r20 == 0) {
                // Flip Z axis (z -> -z): LEFT_RIGHT with identity rotation.
                axis = null;
                rotation = Rotation.NONE;
                mirror = Mirror.LEFT_RIGHT;
            } else if (r00 == 0 && r22 == 0 && r02 == 1 && r20 == 1) {
                // Swap X<->Z: CW_90 + LEFT_RIGHT.
                axis = Direction.Axis.Y;
                rotation = Rotation.CLOCKWISE_90;
                mirror = Mirror.LEFT_RIGHT;
            } else if (r00 == 0 && r22 == 0 && r02 == -1 && r20 == -1) {
                // Swap X<->Z with both signs negated: CW_90 + FRONT_BACK.
                axis = Direction.Axis.Y;
                rotation = Rotation.CLOCKWISE_90;
                mirror = Mirror.FRONT_BACK;
            } else {
                LOGGER.debug("[CopycatWEFix] Unrecognised reflection matrix: [{},{},{},{}]",
                        r00, r02, r20, r22);
                return null;
            }
        } else {
            LOGGER.debug("[CopycatWEFix] Transform has det={} (not ±1); not a dihedral symmetry. Skipping. "
                    + "Matrix: [{},{},{},{}]", det, r00, r02, r20, r22);
            return null;
        }

        // Pivot ZERO: only orientation matters when transforming a single block state.
        return StructureTransformBridge.build(BlockPos.ZERO, axis, rotation, mirror);
    }

    /**
     * MIN_VALUE is a sentinel that never equals any pattern value in classify.
     */
    private static int round(double v) {
        if (Math.abs(v - 1) < TOLERANCE) return 1;
        if (Math.abs(v + 1) < TOLERANCE) return -1;
        if (Math.abs(v) < TOLERANCE) return 0;
        return Integer.MIN_VALUE;
    }
}
