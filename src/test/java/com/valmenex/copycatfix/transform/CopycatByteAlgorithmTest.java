/*
 * Checks CopycatByteAlgorithm's two entry points. remapStorageKey must rename a corner key as the
 * transform moves that corner and keep other keys. transformOuterState must return the same state
 * object when the linear part is not a signed permutation.
 */
package com.valmenex.copycatfix.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sk89q.worldedit.command.ClipboardCommands;
import com.sk89q.worldedit.math.transform.AffineTransform;

import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class CopycatByteAlgorithmTest {

    @Test
    void remapsCornerKeysLikeTheCornerBits() {
        AffineTransform clockwise = new AffineTransform().rotateY(-90);
        // A clockwise turn moves the northeast corner to southeast, and the top half stays top.
        assertEquals("top_southeast", CopycatByteAlgorithm.remapStorageKey("top_northeast", clockwise));
        assertEquals("material", CopycatByteAlgorithm.remapStorageKey("material", clockwise));
        assertEquals("top_northeast", CopycatByteAlgorithm.remapStorageKey("top_northeast", new AffineTransform()));
        // A uniform scale by 2 is not a signed permutation, so the key stays as it was.
        assertEquals("top_northeast", CopycatByteAlgorithm.remapStorageKey("top_northeast",
                new AffineTransform().scale(2, 2, 2)));
    }

    @Test
    void leavesTheStateAloneUnlessTheMatrixIsASignedPermutation() {
        BlockState state = ClipboardCommands.withCorners("bottom_northwest");
        assertSame(state, CopycatByteAlgorithm.transformOuterState(state, new AffineTransform().scale(2, 2, 2)));
        // Every row holds a single 1, but two rows share a column.
        assertSame(state, CopycatByteAlgorithm.transformOuterState(state,
                new AffineTransform(1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0)));
    }
}
