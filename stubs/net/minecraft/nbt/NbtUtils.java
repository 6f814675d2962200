// Stand-in for Minecraft's NbtUtils: a block state written to NBT as its block's Name and its Properties.
package net.minecraft.nbt;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** Air for a block name that is not registered, as in Minecraft. */
    public static BlockState readBlockState(CompoundTag tag) {
        Block block = Block.byName(tag.getString("Name"));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : state.getProperties()) {
            state = withValue(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.getProperties()) {
            properties.putString(property.getName(), state.getValueName(property));
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", state.getBlock().getId());
        // This stub always writes Properties, even empty, while Minecraft leaves the compound out
        // for a state without properties.
        tag.put("Properties", properties);
        return tag;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }
}
