// Stand-in for WorldEdit's AbstractDelegateExtent: passes reads and writes to the extent it wraps.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

public abstract class AbstractDelegateExtent implements Extent {
    /**
     * This class has no getExtent(), unlike WorldEdit's, which exposes the wrapped extent.
     */
    private final Extent extent;

    protected AbstractDelegateExtent(Extent extent) {
        this.extent = extent;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        return extent.getFullBlock(position);
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        return extent.setBlock(position, block);
    }
}
