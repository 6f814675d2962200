// Stand-in for Create's StructureTransform: mirrors first, then rotates about its axis (not at all
// when the axis is null); turns block states' directions and a copycat block entity's material.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTransform {
    @Nullable
    private final Direction.Axis rotationAxis;
    private final Rotation rotation;
    private final Mirror mirror;

    public StructureTransform(BlockPos offset, @Nullable Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    public BlockState apply(BlockState state) {
        return state.mapDirections(this::apply);
    }

    public void apply(BlockEntity blockEntity) {
        if (blockEntity instanceof CopycatBlockEntity copycat) copycat.setMaterial(apply(copycat.getMaterial()));
    }

    private Direction apply(Direction direction) {
        int x = direction.getStepX(), y = direction.getStepY(), z = direction.getStepZ();
        if (mirror == Mirror.FRONT_BACK) x = -x;
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        // Each quarter turn is clockwise seen from the axis' positive end: about Y, east goes south.
        for (int turn = 0; rotationAxis != null && turn < rotation.ordinal(); turn++) {
            int t;
            switch (rotationAxis) {
                case X -> { t = y; y = z; z = -t; }
                case Y -> { t = x; x = -z; z = t; }
                case Z -> { t = x; x = y; y = -t; }
            }
        }
        return Direction.fromDelta(x, y, z);
    }
}
