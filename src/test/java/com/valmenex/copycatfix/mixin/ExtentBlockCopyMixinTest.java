/*
 * Checks pasting through ExtentBlockCopy with a clockwise quarter turn. Each block must land at
 * its turned position with its state turned, and a copycat panel's NBT must have its material
 * turned and its x, y, z set to the new position. A second test gives a corner copycat an
 * unrecognised block entity id and expects the corners to turn while the NBT comes back as the
 * same object.
 */
package com.valmenex.copycatfix.mixin;

import static com.valmenex.copycatfix.mixin.BlockTransformExtentMixinTest.corners;
import static com.valmenex.copycatfix.mixin.BlockTransformExtentMixinTest.facing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sk89q.worldedit.command.ClipboardCommands;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.neoforge.internal.NBTConverter;
import com.sk89q.worldedit.util.concurrency.LazyReference;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.enginehub.linbus.tree.LinCompoundTag;
import org.junit.jupiter.api.Test;

class ExtentBlockCopyMixinTest {

    @Test
    void pastesTurnedWithTheCopycatMaterialTurned() throws Exception {
        BlockArrayClipboard pasted = ClipboardCommands.paste(ClipboardCommands.copy(), ClipboardCommands.parse("rotate", "90"));

        // Clipboard (1,0,0) turns to offset (0,0,1) under rotateY(-90), so with PASTE_AT at
        // (100,64,100) the panel lands at (100,64,101); the stone at (3,0,0) likewise lands at
        // (100,64,103).
        BaseBlock panel = pasted.getFullBlock(new BlockVector3(100, 64, 101));
        assertEquals(Direction.EAST, facing(panel));
        CompoundTag nbt = NBTConverter.toNative(panel.getNbtReference().getValue());
        // The oak stairs were saved facing north, so a clockwise quarter turn gives east.
        assertEquals("east", nbt.getCompound("Material").getCompound("Properties").getString("facing"));
        assertEquals(List.of(100, 64, 101), List.of(nbt.get("x"), nbt.get("y"), nbt.get("z")));

        BaseBlock bare = pasted.getFullBlock(new BlockVector3(100, 64, 102));
        assertEquals(Direction.SOUTH, facing(bare));
        // A panel written without NBT must still have none after the paste.
        assertNull(bare.getNbtReference());
        assertEquals(Set.of("bottom_northeast", "top_southeast"), corners(pasted.getFullBlock(new BlockVector3(100, 64, 100))));
        assertEquals("minecraft:stone", pasted.getFullBlock(new BlockVector3(100, 64, 103)).toString());
    }

    @Test
    void keepsTheOuterStateResultWhenTheBlockEntityIdIsUnknown() throws Exception {
        LinCompoundTag nbt = new LinCompoundTag(Map.of("id", "copycats:unknown", "x", 0, "y", 0, "z", 0));
        BlockArrayClipboard clipboard = new BlockArrayClipboard();
        clipboard.setBlock(new BlockVector3(0, 0, 0), NeoForgeAdapter.adapt(ClipboardCommands.withCorners("bottom_northwest"))
                .toBaseBlock(LazyReference.computed(nbt)));

        BaseBlock pasted = ClipboardCommands.paste(clipboard, ClipboardCommands.parse("rotate", "90"))
                .getFullBlock(ClipboardCommands.PASTE_AT);
        assertEquals(Set.of("bottom_northeast"), corners(pasted));
        // The unknown entry must come back as the same tag object, neither copied nor rewritten.
        assertSame(nbt, pasted.getNbtReference().getValue());
    }
}
