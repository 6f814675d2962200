// Stand-in for Minecraft's BlockState: one canonical instance per combination of its block's
// property values, so states compare with ==.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final List<Property<?>> properties;
    private final List<Object> values;
    private final Map<List<Object>, BlockState> siblings;

    public BlockState(Block block, List<Property<?>> properties, List<Object> values,
                      Map<List<Object>, BlockState> siblings) {
        this.block = block;
        this.properties = properties;
        this.values = values;
        this.siblings = siblings;
    }

    public Block getBlock() {
        return block;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(indexOf(property));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        List<Object> changed = new ArrayList<>(values);
        changed.set(indexOf(property), value);
        BlockState state = siblings.get(changed);
        if (state == null) throw new IllegalArgumentException(value + " is not a value of " + property.getName());
        return state;
    }

    public <T extends Comparable<T>> String getValueName(Property<T> property) {
        return property.getName(getValue(property));
    }

    /**
     * Stand-in helper for WorldEdit's and Create's transforms: each direction-valued property turned
     * by {@code turn}, where the result is one of the property's values.
     */
    public BlockState mapDirections(UnaryOperator<Direction> turn) {
        BlockState state = this;
        for (Property<?> property : properties) {
            if (property instanceof DirectionProperty facing) {
                Direction turned = turn.apply(state.getValue(facing));
                if (turned != null && facing.getPossibleValues().contains(turned)) state = state.setValue(facing, turned);
            }
        }
        return state;
    }

    private int indexOf(Property<?> property) {
        int index = properties.indexOf(property);
        if (index < 0) throw new IllegalArgumentException(block + " has no property " + property.getName());
        return index;
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (Property<?> property : properties) parts.add(property.getName() + "=" + getValueName(property));
        // This stub starts with the bare block id, where Minecraft starts the text with the
        // block's own text, such as Block{minecraft:stone}.
        return block.getId() + (parts.isEmpty() ? "" : "[" + String.join(",", parts) + "]");
    }
}
