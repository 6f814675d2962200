/*
 * Checks WorldEditToStructureTransform.build, which turns a WorldEdit Transform into an opaque
 * object that StructureTransformBridge applies to a block state. Each parameterised row builds an
 * AffineTransform from nine linear coefficients with no translation. The helper turn then measures
 * the result by applying it to a copycat panel and reading its facing. The second test lists
 * inputs for which build must give null.
 */
package com.valmenex.copycatfix.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.simibubi.create.AllBlocks;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.CombinedTransform;
import com.sk89q.worldedit.math.transform.Transform;
import com.valmenex.copycatfix.bridge.StructureTransformBridge;

import java.util.Arrays;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class WorldEditToStructureTransformTest {

    /** Each row: the linear part, row-major, then where it sends a panel facing north, east and up. */
    @ParameterizedTest
    @CsvSource({
            "0 0 -1 0 1 0 1 0 0, EAST, SOUTH, UP",    // clockwise quarter turn
            "-1 0 0 0 1 0 0 0 -1, SOUTH, WEST, UP",   // half turn
            "0 0 1 0 1 0 -1 0 0, WEST, NORTH, UP",    // counter-clockwise quarter turn
            "1 0 0 0 2 0 0 0 1, NORTH, EAST, UP",     // no turn in XZ
            "-1 0 0 0 1 0 0 0 1, NORTH, WEST, UP",    // x mirror
            "1 0 0 0 1 0 0 0 -1, SOUTH, EAST, UP",    // z mirror
            "0 0 1 0 1 0 1 0 0, WEST, SOUTH, UP",     // x and z swapped
            "0 0 -1 0 1 0 -1 0 0, EAST, NORTH, UP",   // x and z swapped and negated
            "1 0 0 0 -1 0 0 0 1, NORTH, EAST, DOWN"}) // vertical flip
    void classifiesEachPattern(String linear, Direction north, Direction east, Direction up) {
        // The nine numbers are three rows of a 3x3 matrix; the call below puts a 0 translation
        // after each row to make the twelve coefficients AffineTransform takes.
        double[] m = Arrays.stream(linear.split(" ")).mapToDouble(Double::parseDouble).toArray();
        Object structureTransform = WorldEditToStructureTransform.build(
                new AffineTransform(m[0], m[1], m[2], 0, m[3], m[4], m[5], 0, m[6], m[7], m[8], 0));
        assertNotNull(structureTransform);
        // For the clockwise row, the matrix sends north (0,0,-1) to (1,0,0), which is east, and
        // east (1,0,0) to (0,0,1), which is south.
        assertEquals(north, turn(structureTransform, Direction.NORTH));
        assertEquals(east, turn(structureTransform, Direction.EAST));
        assertEquals(up, turn(structureTransform, Direction.UP));
    }

    @Test
    void buildsNothingForIdentityNonAffineOrUnrecognisedTransforms() {
        AffineTransform quarter = new AffineTransform().rotateY(90);
        Transform nonAffine = new Transform() {
            public boolean isIdentity() {
                // isIdentity answers false although apply changes nothing, so the expected null
                // cannot rest on isIdentity alone.
                return false;
            }

            public Vector3 apply(Vector3 input) {
                return input;
            }

            public Transform inverse() {
                return this;
            }
        };
        assertNull(WorldEditToStructureTransform.build(new AffineTransform()));
        // A quarter turn combined with its inverse is the identity in total, though neither part
        // is.
        assertNull(WorldEditToStructureTransform.build(new CombinedTransform(quarter, quarter.inverse())));
        assertNull(WorldEditToStructureTransform.build(nonAffine));
        // A uniform scale by 2 must build nothing, while the parameterised row that scales only Y
        // by 2 still builds.
        assertNull(WorldEditToStructureTransform.build(new AffineTransform().scale(2, 2, 2)));
    }

    private static Direction turn(Object structureTransform, Direction facing) {
        return StructureTransformBridge.applyToBlockState(structureTransform,
                AllBlocks.COPYCAT_PANEL.defaultBlockState().setValue(AllBlocks.FACING, facing)).getValue(AllBlocks.FACING);
    }
}
