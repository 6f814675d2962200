// Stand-in for WorldEdit's BlockState: one instance per Minecraft stand-in state id, whose state it
// stands for (see BlockStateIdAccess).
package com.sk89q.worldedit.world.block;

import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.util.concurrency.LazyReference;

import javax.annotation.Nullable;

import org.enginehub.linbus.tree.LinCompoundTag;

public final class BlockState implements BlockStateHolder<BlockState> {
    private final int internalId;

    public BlockState(int internalId) {
        this.internalId = internalId;
    }

    public int getInternalId() {
        return internalId;
    }

    public BlockType getBlockType() {
        // This stub builds a new BlockType on each call, where WorldEdit returns the block's
        // shared registered type.
        return new BlockType(NeoForgeAdapter.adapt(this).getBlock().getId());
    }

    @Override
    public BlockState toImmutableState() {
        return this;
    }

    public BaseBlock toBaseBlock() {
        return new BaseBlock(this, null);
    }

    public BaseBlock toBaseBlock(@Nullable LazyReference<LinCompoundTag> nbt) {
        return new BaseBlock(this, nbt);
    }

    @Override
    public String toString() {
        return NeoForgeAdapter.adapt(this).toString();
    }
}
