/*
 * Checks that reading the fixed clipboard through BlockTransformExtent turns copycat blocks fully.
 * A copycat byte's corner booleans must move with a rotation or flip, panels must turn their
 * facing, and stone must pass through unchanged. The helpers corners and facing are shared with
 * ExtentBlockCopyMixinTest.
 */
package com.valmenex.copycatfix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.simibubi.create.AllBlocks;
import com.sk89q.worldedit.command.ClipboardCommands;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.CombinedTransform;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.valmenex.copycatfix.transform.CopycatOuterStateTransformer;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class BlockTransformExtentMixinTest {

    @ParameterizedTest
    @CsvSource({
            "rotate 90, bottom_northeast top_southeast, EAST, SOUTH",
            "flip x, bottom_northeast top_northwest, NORTH, WEST",
            "flip y, top_northwest bottom_northeast, NORTH, EAST"})
    void readsTheClipboardTurned(String command, String corners, Direction north, Direction east) throws Exception {
        // For rotate 90, parse gives rotateY(-90), a clockwise turn that sends northwest to
        // northeast and northeast to southeast. So bottom_northwest top_northeast becomes
        // bottom_northeast top_southeast, while north-facing and east-facing panels become east
        // and south. BlockTransformExtent by itself turns only direction-valued properties, so the
        // moved corners show the mixins ran.
        List<BaseBlock> blocks = readThrough(ClipboardCommands.parse(command.split(" ")));
        assertEquals(Set.of(corners.split(" ")), corners(blocks.get(0)));
        assertEquals(north, facing(blocks.get(1)));
        assertEquals(east, facing(blocks.get(2)));
        assertEquals("minecraft:stone", blocks.get(3).toString());
    }

    @Test
    void combinesTwoQuarterTurnsIntoAHalfTurn() throws Exception {
        // Two clockwise quarter turns in a CombinedTransform make a half turn. Northwest goes to
        // southeast and northeast to southwest, and the panel's north becomes south.
        AffineTransform quarter = new AffineTransform().rotateY(-90);
        List<BaseBlock> blocks = readThrough(new CombinedTransform(quarter, quarter));
        assertEquals(Set.of("bottom_southeast", "top_southwest"), corners(blocks.get(0)));
        assertEquals(Direction.SOUTH, facing(blocks.get(1)));
    }

    @Test
    void leavesOtherBlocksAsWorldEditTurnedThem() {
        // Under a vertical flip with a turn, Create's best-effort mapping would differ from WorldEdit's.
        Block observer = new Block("minecraft:observer", AllBlocks.FACING);
        Transform flipAndTurn = new AffineTransform().scale(1, -1, 1).rotateY(-90);
        BaseBlock turned = BlockTransformExtent.transform(
                NeoForgeAdapter.adapt(observer.defaultBlockState().setValue(AllBlocks.FACING, Direction.NORTH)).toBaseBlock(),
                flipAndTurn);
        // assertSame requires the very same object back, so a block with no copycat corners must
        // pass through and not be rebuilt.
        assertSame(turned, CopycatOuterStateTransformer.transformOuterState(turned, flipAndTurn));
    }

    private static List<BaseBlock> readThrough(Transform transform) throws Exception {
        BlockArrayClipboard clipboard = ClipboardCommands.copy();
        BlockTransformExtent extent = new BlockTransformExtent(clipboard, transform);
        // Each position is read in place and not moved, so index 0 is the copycat byte, 1 the
        // panel holding stairs, 2 the bare panel and 3 stone, in the order copy wrote them.
        return clipboard.getRegion().stream().map(extent::getFullBlock).toList();
    }

    static Set<String> corners(BaseBlock block) {
        BlockState state = NeoForgeAdapter.adapt(block.toImmutableState());
        // Only boolean properties that are true are named, which for a copycat byte is the set of
        // filled corners.
        return state.getProperties().stream().filter(p -> p instanceof BooleanProperty corner && state.getValue(corner))
                .map(Property::getName).collect(Collectors.toSet());
    }

    static Direction facing(BaseBlock block) {
        return NeoForgeAdapter.adapt(block.toImmutableState()).getValue(AllBlocks.FACING);
    }
}
