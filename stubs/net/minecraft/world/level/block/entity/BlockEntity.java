// Stand-in for Minecraft's BlockEntity: types registered by id; loaded from NBT by the tag's id and
// saved with id and position.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private static final Map<String, BiFunction<BlockPos, BlockState, BlockEntity>> TYPES = new HashMap<>();

    private final String type;
    protected final BlockPos worldPosition;

    protected BlockEntity(String type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
    }

    /** Stands in for registering a BlockEntityType under its id. */
    public static void register(String type, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        TYPES.put(type, factory);
    }

    /** Null when the tag's id names no registered type. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag,
                                         HolderLookup.Provider registries) {
        BiFunction<BlockPos, BlockState, BlockEntity> factory = TYPES.get(tag.getString("id"));
        if (factory == null) return null;
        BlockEntity entity = factory.apply(pos, state);
        entity.loadAdditional(tag, registries);
        return entity;
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        tag.putString("id", type);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }
}
