// Stand-in for WorldEdit's BlockArrayClipboard: blocks held in memory by position, air elsewhere.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.block.Blocks;

public class BlockArrayClipboard implements Extent {
    private final Map<BlockVector3, BaseBlock> blocks = new LinkedHashMap<>();

    /** The positions written so far, in the order they were written. */
    public Set<BlockVector3> getRegion() {
        // This region grows with each write, while WorldEdit's clipboard has a fixed region given
        // when it is built.
        return blocks.keySet();
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        BaseBlock block = blocks.get(position);
        return block != null ? block : NeoForgeAdapter.adapt(Blocks.AIR.defaultBlockState()).toBaseBlock();
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
        BaseBlock full = block instanceof BaseBlock base ? base : block.toImmutableState().toBaseBlock();
        blocks.put(position, full);
        return true;
    }
}
