// Stand-in for WorldEdit's NeoForgeAdapter: converts block states between WorldEdit and Minecraft
// through their shared ids.
package com.sk89q.worldedit.neoforge;

import com.sk89q.worldedit.internal.block.BlockStateIdAccess;
import com.sk89q.worldedit.world.block.BlockState;

import net.minecraft.world.level.block.Block;

public final class NeoForgeAdapter {
    private NeoForgeAdapter() {}

    public static BlockState adapt(net.minecraft.world.level.block.state.BlockState state) {
        return BlockStateIdAccess.getBlockStateById(Block.BLOCK_STATE_REGISTRY.getId(state));
    }

    public static net.minecraft.world.level.block.state.BlockState adapt(BlockState state) {
        return Block.stateById(BlockStateIdAccess.getBlockStateId(state));
    }
}
