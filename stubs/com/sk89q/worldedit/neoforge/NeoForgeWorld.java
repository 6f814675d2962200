// Stand-in for WorldEdit's NeoForge world adapter: a WorldEdit World over a Minecraft Level, held in
// one of its fields.
package com.sk89q.worldedit.neoforge;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class NeoForgeWorld implements World {
    private final Level level;

    public NeoForgeWorld(Level level) {
        this.level = level;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        // This stub returns the block with no NBT, unlike WorldEdit, which attaches the block
        // entity's data at that position.
        return NeoForgeAdapter.adapt(level.getBlockState(new BlockPos(position.x(), position.y(), position.z())))
                .toBaseBlock();
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
        return level.setBlock(new BlockPos(position.x(), position.y(), position.z()),
                NeoForgeAdapter.adapt(block.toImmutableState()), 3);
    }
}
