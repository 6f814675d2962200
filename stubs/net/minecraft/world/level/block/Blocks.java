// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins, the example and the tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONE = new Block("minecraft:stone");
    public static final Block OAK_STAIRS = new Block("minecraft:oak_stairs", DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    private Blocks() {}
}
