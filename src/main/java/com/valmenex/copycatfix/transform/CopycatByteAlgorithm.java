package com.valmenex.copycatfix.transform;

import com.valmenex.copycatfix.CopycatWEFix;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.CombinedTransform;
import com.sk89q.worldedit.math.transform.Transform;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transforms the corner bits of {@code copycats:copycat_byte} blocks. The state carries eight
 * boolean corner properties:
 *
 * <pre>
 *  bottom_northwest / bottom_northeast / bottom_southwest / bottom_southeast
 *  top_northwest    / top_northeast    / top_southwest    / top_southeast
 * </pre>
 *
 * Each corner name encodes the signs of its (x, y, z) unit vector. To transform a state we:
 *
 * <ol>
 *   <li>read the linear 3x3 matrix from the {@link AffineTransform} coefficients - if it isn't
 *       a cube symmetry (a signed permutation matrix), bail.
 *   <li>for each corner bit that is set, compute its new position via {@code M * (x, y, z)^T}
 *       and set the corresponding boolean property.
 * </ol>
 */
public final class CopycatByteAlgorithm {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    private static final double TOLERANCE = 1e-6;

    /** Corner property names. */
    private static final String[] CORNER_NAMES =
            {
                "bottom_northwest",
                "bottom_northeast",
                "bottom_southwest",
                "bottom_southeast",
                "top_northwest",
                "top_northeast",
                "top_southwest",
                "top_southeast"
            };

    /** Corner name -> unit vector ((x,y,z) in {-1,1}^3). */
    private static final Map<String, int[]> CORNER_VECTORS = buildCornerVectors();

    /** Inverse map: packed vector -> name. */
    private static final Map<Integer, String> CORNER_BY_VECTOR = buildCornerByVector();

    private CopycatByteAlgorithm() {}

    /**
     * Apply {@code transform} to a copycat_byte block state. Returns the input unchanged if the state
     * doesn't carry any of the known corner properties, the transform is identity, or the
     * transform's linear matrix isn't a cube symmetry (can't be remapped).
     */
    public static BlockState transformOuterState(BlockState state, Transform transform) {
        // Null and identity transforms return the same instance, so the caller's `==` check sees
        // no change.
        if (transform == null || transform.isIdentity()) {
            return state;
        }
        // This only needs one corner property to pass; the snapshot loop below still bails
        // unless all eight are present.
        if (!hasAnyCornerProperty(state)) {
            LOGGER.debug(
                    "[CopycatWEFix] CopycatByteAlgorithm: state has no corner properties, skipping. Block: {}",
                    state.getBlock());
            return state;
        }

        double[][] matrix = extractLinearMatrix(transform);
        if (matrix == null) {
            LOGGER.warn(
                    "[CopycatWEFix] CopycatByteAlgorithm: could not extract 3x3 matrix from transform {}. Transform type: {}. Leaving state unchanged.",
                    transform,
                    transform.getClass().getName());
            return state;
        }
        LOGGER.debug(
                "[CopycatWEFix] CopycatByteAlgorithm: extracted matrix = [{},{},{}] / [{},{},{}] / [{},{},{}]",
                matrix[0][0],
                matrix[0][1],
                matrix[0][2],
                matrix[1][0],
                matrix[1][1],
                matrix[1][2],
                matrix[2][0],
                matrix[2][1],
                matrix[2][2]);
        if (!isCubeSymmetry(matrix)) {
            LOGGER.warn(
                    "[CopycatWEFix] CopycatByteAlgorithm: transform matrix is not a cube symmetry; leaving state unchanged.");
            return state;
        }

        // Snapshot every bit before any write. A cube symmetry can send one set corner onto
        // another set corner, so later reads must come from this map, not from newState.
        // LinkedHashMap keeps the CORNER_NAMES order.
        Map<String, Boolean> oldValues = new LinkedHashMap<>();
        for (String name : CORNER_NAMES) {
            BooleanProperty prop = findCornerProperty(state, name);
            if (prop == null) {
                LOGGER.warn(
                        "[CopycatWEFix] CopycatByteAlgorithm: state is missing corner property {}. Block: {}. Bailing.",
                        name,
                        state.getBlock());
                return state;
            }
            oldValues.put(name, state.getValue(prop));
        }
        LOGGER.debug("[CopycatWEFix] CopycatByteAlgorithm: old values = {}", oldValues);

        // Clearing all eight first means each corner ends up true only if some old corner maps
        // onto it. For example, under a 180° Y turn, bottom_northwest and bottom_southeast swap.
        // Writing in place would leave the first target already set when the second corner is
        // processed.
        BlockState newState = state;
        // First clear all set bits, then write the transformed bits.
        for (String name : CORNER_NAMES) {
            BooleanProperty prop = findCornerProperty(newState, name);
            if (prop != null && newState.getValue(prop)) {
                newState = newState.setValue(prop, false);
            }
        }
        for (Map.Entry<String, Boolean> entry : oldValues.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }
            String oldName = entry.getKey();
            int[] oldVec = CORNER_VECTORS.get(oldName);
            // Example: the mirror diag(-1,1,1) sends bottom_northwest (-1,-1,-1) to (1,-1,-1),
            // which is bottom_northeast.
            int[] newVec = applyMatrix(matrix, oldVec); // M * v
            String newName = CORNER_BY_VECTOR.get(packVector(newVec));
            if (newName == null) {
                // Defensive: a cube symmetry keeps us inside {-1,1}^3.
                LOGGER.warn(
                        "[CopycatWEFix] CopycatByteAlgorithm: could not find name for transformed corner ({},{},{}) — skipping.",
                        newVec[0],
                        newVec[1],
                        newVec[2]);
                continue;
            }
            BooleanProperty prop = findCornerProperty(newState, newName);
            if (prop != null) {
                newState = newState.setValue(prop, true);
            }
        }
        LOGGER.debug("[CopycatWEFix] CopycatByteAlgorithm: new state = {}", newState);
        return newState;
    }

    /**
     * Compute the transformed corner name for a storage-map key under {@code transform}. Returns
     * {@code oldKey} if it isn't a corner name or the transform can't be remapped.
     */
    public static String remapStorageKey(String oldKey, Transform transform) {
        if (transform == null || transform.isIdentity()) {
            return oldKey;
        }
        int[] oldVec = CORNER_VECTORS.get(oldKey);
        if (oldVec == null) {
            // Not a corner key - pass through.
            return oldKey;
        }
        double[][] matrix = extractLinearMatrix(transform);
        if (matrix == null || !isCubeSymmetry(matrix)) {
            return oldKey;
        }
        int[] newVec = applyMatrix(matrix, oldVec);
        String newKey = CORNER_BY_VECTOR.get(packVector(newVec));
        return newKey != null ? newKey : oldKey;
    }

    /**
     * Extract the top-left 3x3 linear part of {@code transform} as a row-major {@code double[3][3]}.
     * Returns {@code null} if no {@link AffineTransform} can be obtained from the transform.
     */
    @Nullable
    private static double[][] extractLinearMatrix(Transform transform) {
        AffineTransform at = extractAffineTransform(transform);
        if (at == null) {
            return null;
        }
        double[] c = at.coefficients();
        return new double[][] {
            {c[0], c[1], c[2]},
            {c[4], c[5], c[6]},
            {c[8], c[9], c[10]}
        };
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
                Field transformsField =
                        CombinedTransform.class.getDeclaredField(
                                "transforms");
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
                LOGGER.debug(
                        "[CopycatWEFix] Could not reflect into CombinedTransform: {}", e.toString());
                return null;
            }
        }
        return null;
    }

    /** True if each row and column has exactly one entry of ±1 and zeros elsewhere. */
    private static boolean isCubeSymmetry(double[][] m) {
        for (int row = 0; row < 3; row++) {
            int nonZero = 0;
            for (int col = 0; col < 3; col++) {
                double v = m[row][col];
                if (Math.abs(v) > TOLERANCE) {
                    if (Math.abs(Math.abs(v) - 1.0) > TOLERANCE) {
                        return false; // has a non-zero non-±1 entry
                    }
                    nonZero++;
                }
            }
            if (nonZero != 1) {
                return false;
            }
        }
        // The row pass already proved every non-zero entry is ±1, so this pass only counts. It
        // rejects [[1,0,0],[1,0,0],[0,0,1]], whose rows pass but which would send two corners to
        // one.
        for (int col = 0; col < 3; col++) {
            int nonZero = 0;
            for (int row = 0; row < 3; row++) {
                double v = m[row][col];
                if (Math.abs(v) > TOLERANCE) {
                    nonZero++;
                }
            }
            if (nonZero != 1) {
                return false;
            }
        }
        return true;
    }

    /** Multiply the 3-vector by the matrix and round each component to int. */
    private static int[] applyMatrix(double[][] m, int[] v) {
        double x = m[0][0] * v[0] + m[0][1] * v[1] + m[0][2] * v[2];
        double y = m[1][0] * v[0] + m[1][1] * v[1] + m[1][2] * v[2];
        double z = m[2][0] * v[0] + m[2][1] * v[1] + m[2][2] * v[2];
        return new int[] {(int) Math.round(x), (int) Math.round(y), (int) Math.round(z)};
    }

    private static boolean hasAnyCornerProperty(BlockState state) {
        for (String name : CORNER_NAMES) {
            for (Property<?> prop : state.getProperties()) {
                if (prop.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    private static BooleanProperty findCornerProperty(BlockState state, String name) {
        for (Property<?> prop : state.getProperties()) {
            if (prop.getName().equals(name) && prop instanceof BooleanProperty bp) {
                return bp;
            }
        }
        return null;
    }

    private static Map<String, int[]> buildCornerVectors() {
        Map<String, int[]> map = new LinkedHashMap<>();
        for (String name : CORNER_NAMES) {
            map.put(name, nameToVector(name));
        }
        return map;
    }

    /**
     * Reads CORNER_VECTORS, so CORNER_BY_VECTOR must stay declared after CORNER_VECTORS. Static
     * initializers run in textual order, and this would otherwise iterate a null map.
     */
    private static Map<Integer, String> buildCornerByVector() {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, int[]> e : CORNER_VECTORS.entrySet()) {
            map.put(packVector(e.getValue()), e.getKey());
        }
        return map;
    }

    /**
     * Parse a corner property name into its unit vector (x, y, z in {-1, 1}). {@code top} -&gt; y=1,
     * otherwise y=-1. {@code south} -&gt; z=1, otherwise z=-1. {@code east} -&gt; x=1, otherwise
     * x=-1.
     */
    private static int[] nameToVector(String name) {
        // These are substring tests: "northeast" and "southeast" contain "east", and "bottom_"
        // falls to y = -1. Example: top_southwest gives (-1, 1, 1).
        int y = name.startsWith("top_") ? 1 : -1;
        int z = name.contains("south") ? 1 : -1;
        int x = name.contains("east") ? 1 : -1;
        return new int[] {x, y, z};
    }

    /**
     * Pack a corner vector in {-1,1}^3 into three bits: bit 0 = x, bit 1 = y, bit 2 = z, each bit 1
     * when the coordinate is +1 and 0 when it is -1. Used as a map key; different corners always get
     * different codes.
     */
    private static int packVector(int[] v) {
        // (v + 1) >>> 1 maps -1 to 0 and 1 to 1. Example: (1, -1, 1) packs to 1 | 0 | 4 = 5.
        // Inputs are expected to be ±1 only.
        int xb = (v[0] + 1) >>> 1;
        int yb = (v[1] + 1) >>> 1;
        int zb = (v[2] + 1) >>> 1;
        return (xb & 1) | ((yb & 1) << 1) | ((zb & 1) << 2);
    }
}
