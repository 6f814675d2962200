// Stand-in for WorldEdit's BlockStateHolder: a block state, with or without NBT.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {
    BlockState toImmutableState();
}
