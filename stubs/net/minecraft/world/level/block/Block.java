// Stand-in for Minecraft's Block: builds every combination of its properties' values once, as
// canonical states numbered in BLOCK_STATE_REGISTRY, and registers itself by name.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.IdMapper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
    private static final Map<String, Block> BY_NAME = new HashMap<>();

    private final String id;
    private final BlockState defaultState;

    public Block(String id, Property<?>... properties) {
        this.id = id;
        List<List<Object>> combinations = List.of(List.of());
        for (Property<?> property : properties) {
            List<List<Object>> next = new ArrayList<>();
            for (List<Object> combination : combinations) {
                for (Object value : property.getPossibleValues()) {
                    List<Object> values = new ArrayList<>(combination);
                    values.add(value);
                    next.add(values);
                }
            }
            combinations = next;
        }
        Map<List<Object>, BlockState> states = new HashMap<>();
        for (List<Object> values : combinations) {
            BlockState state = new BlockState(this, List.of(properties), values, states);
            states.put(values, state);
            BLOCK_STATE_REGISTRY.add(state);
        }
        // Here the default state takes every property's first possible value, while a Minecraft
        // block may choose another through registerDefaultState.
        defaultState = states.get(combinations.get(0));
        BY_NAME.put(id, this);
    }

    @Nullable
    public static BlockState stateById(int id) {
        // This stub gives null for an unknown id, where Minecraft falls back to the air state.
        return BLOCK_STATE_REGISTRY.byId(id);
    }

    @Nullable
    public static Block byName(String id) {
        return BY_NAME.get(id);
    }

    public String getId() {
        return id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
