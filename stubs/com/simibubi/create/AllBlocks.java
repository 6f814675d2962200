// Stand-in for Create's block registry: the copycat panel, facing any of the six directions, and the
// copycat block entity type, registered under create:copycat.
package com.simibubi.create;

import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class AllBlocks {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    public static final Block COPYCAT_PANEL = new Block("create:copycat_panel", FACING);

    static {
        BlockEntity.register(CopycatBlockEntity.TYPE, CopycatBlockEntity::new);
    }

    private AllBlocks() {}
}
