// Stand-in for Minecraft's Direction: the six unit steps, and the three axes.
package net.minecraft.core;

import javax.annotation.Nullable;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() {
        return x;
    }

    public int getStepY() {
        return y;
    }

    public int getStepZ() {
        return z;
    }

    /** The direction of this unit step, or null when the step is none of the six. */
    @Nullable
    public static Direction fromDelta(int x, int y, int z) {
        for (Direction direction : values()) {
            if (direction.x == x && direction.y == y && direction.z == z) return direction;
        }
        return null;
    }

    public enum Axis { X, Y, Z }
}
