// Stand-in for WorldEdit's BlockStateIdAccess: WorldEdit's states share the ids of the Minecraft
// stand-in's Block.BLOCK_STATE_REGISTRY.
package com.sk89q.worldedit.internal.block;

import com.sk89q.worldedit.world.block.BlockState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Block;

public final class BlockStateIdAccess {
    private static final Map<Integer, BlockState> STATES = new ConcurrentHashMap<>();

    private BlockStateIdAccess() {}

    public static int getBlockStateId(BlockState state) {
        return state.getInternalId();
    }

    public static boolean isValidInternalId(int internalId) {
        return internalId >= 0;
    }

    @Nullable
    public static BlockState getBlockStateById(int internalId) {
        return Block.stateById(internalId) == null ? null : STATES.computeIfAbsent(internalId, BlockState::new);
    }
}
