// Stand-in for WorldEdit's BaseBlock: a block state with optional block entity NBT.
package com.sk89q.worldedit.world.block;

import com.sk89q.worldedit.util.concurrency.LazyReference;

import javax.annotation.Nullable;

import org.enginehub.linbus.tree.LinCompoundTag;

public class BaseBlock implements BlockStateHolder<BaseBlock> {
    private final BlockState blockState;
    @Nullable
    private final LazyReference<LinCompoundTag> nbtData;

    BaseBlock(BlockState blockState, @Nullable LazyReference<LinCompoundTag> nbtData) {
        this.blockState = blockState;
        this.nbtData = nbtData;
    }

    public BlockType getBlockType() {
        return blockState.getBlockType();
    }

    @Override
    public BlockState toImmutableState() {
        return blockState;
    }

    @Nullable
    public LazyReference<LinCompoundTag> getNbtReference() {
        return nbtData;
    }

    @Override
    public String toString() {
        return blockState + (nbtData == null ? "" : " " + nbtData.getValue());
    }
}
