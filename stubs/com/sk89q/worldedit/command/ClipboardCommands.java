// Stand-in for WorldEdit's clipboard commands, run by the loader stand-in on a fixed clipboard:
// //rotate and //flip read it through BlockTransformExtent, //paste copies it with ExtentBlockCopy,
// and each step prints every block's position, state and NBT.
package com.sk89q.worldedit.command;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.function.block.ExtentBlockCopy;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.neoforge.internal.NBTConverter;
import com.sk89q.worldedit.util.concurrency.LazyReference;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class ClipboardCommands {
    /** A byte-sized copycat: one boolean per corner of the block. */
    public static final Block COPYCAT_BYTE = new Block("copycats:copycat_byte", Stream.of("bottom_", "top_")
            .flatMap(half -> Stream.of("northwest", "northeast", "southwest", "southeast").map(half::concat))
            .map(BooleanProperty::create).toArray(Property[]::new));
    /** Where //paste puts the clipboard's origin. */
    public static final BlockVector3 PASTE_AT = new BlockVector3(100, 64, 100);

    private ClipboardCommands() {}

    public static void run(String... args) throws WorldEditException {
        Transform transform = parse(args);
        BlockArrayClipboard clipboard = copy();
        print("//copy", clipboard);
        print("//" + String.join(" ", args) + ", read through BlockTransformExtent",
                new BlockTransformExtent(clipboard, transform), clipboard.getRegion());
        print("//paste at " + PASTE_AT + ", through ExtentBlockCopy", paste(clipboard, transform));
    }

    /** {@code rotate <degrees>}, clockwise seen from above as //rotate, or {@code flip <x|y|z>}. */
    public static Transform parse(String... args) {
        if (args.length == 2 && args[0].equals("rotate")) {
            // Only a Y angle is read here, while WorldEdit's //rotate also accepts X and Z angles.
            return new AffineTransform().rotateY(-Double.parseDouble(args[1]));
        }
        // Here flip takes an axis letter, while WorldEdit's //flip takes a direction and defaults
        // to the way the player faces.
        int axis = args.length == 2 && args[0].equals("flip") ? "xyz".indexOf(args[1]) : -1;
        if (axis < 0) throw new IllegalArgumentException("usage: rotate <degrees> | flip <x|y|z>");
        return new AffineTransform().scale(axis == 0 ? -1 : 1, axis == 1 ? -1 : 1, axis == 2 ? -1 : 1);
    }

    /** //copy: a copycat byte, a panel holding oak stairs, a bare panel and stone, in a row along X. */
    public static BlockArrayClipboard copy() throws WorldEditException {
        BlockArrayClipboard clipboard = new BlockArrayClipboard();
        clipboard.setBlock(new BlockVector3(0, 0, 0),
                NeoForgeAdapter.adapt(withCorners("bottom_northwest", "top_northeast")).toBaseBlock());
        BlockState panel = AllBlocks.COPYCAT_PANEL.defaultBlockState().setValue(AllBlocks.FACING, Direction.NORTH);
        CopycatBlockEntity copycat = new CopycatBlockEntity(new BlockPos(1, 0, 0), panel);
        copycat.setMaterial(Blocks.OAK_STAIRS.defaultBlockState()); // facing north
        clipboard.setBlock(new BlockVector3(1, 0, 0), NeoForgeAdapter.adapt(panel).toBaseBlock(
                LazyReference.computed(NBTConverter.fromNative(copycat.saveWithFullMetadata(RegistryAccess.EMPTY)))));
        clipboard.setBlock(new BlockVector3(2, 0, 0), NeoForgeAdapter.adapt(
                AllBlocks.COPYCAT_PANEL.defaultBlockState().setValue(AllBlocks.FACING, Direction.EAST)).toBaseBlock());
        clipboard.setBlock(new BlockVector3(3, 0, 0), NeoForgeAdapter.adapt(Blocks.STONE.defaultBlockState()).toBaseBlock());
        return clipboard;
    }

    /** //paste: every block of the clipboard copied through ExtentBlockCopy to PASTE_AT. */
    public static BlockArrayClipboard paste(BlockArrayClipboard clipboard, Transform transform) throws WorldEditException {
        BlockArrayClipboard destination = new BlockArrayClipboard();
        // The paste always goes to the fixed PASTE_AT, whereas WorldEdit's //paste places the
        // clipboard relative to the player.
        ExtentBlockCopy copy = new ExtentBlockCopy(clipboard, new BlockVector3(0, 0, 0), destination, PASTE_AT, transform);
        for (BlockVector3 position : clipboard.getRegion()) copy.apply(position);
        return destination;
    }

    public static BlockState withCorners(String... corners) {
        BlockState state = COPYCAT_BYTE.defaultBlockState();
        for (Property<?> corner : state.getProperties()) {
            if (List.of(corners).contains(corner.getName())) state = state.setValue((BooleanProperty) corner, true);
        }
        return state;
    }

    private static void print(String title, BlockArrayClipboard blocks) {
        print(title, blocks, blocks.getRegion());
    }

    private static void print(String title, Extent extent, Iterable<BlockVector3> positions) {
        System.out.println(title + ":");
        for (BlockVector3 position : positions) System.out.println("  " + position + " " + extent.getFullBlock(position));
    }
}
