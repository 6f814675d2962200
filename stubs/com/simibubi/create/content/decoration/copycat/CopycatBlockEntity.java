// Stand-in for Create's CopycatBlockEntity: its material block state, kept in NBT under Material.
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CopycatBlockEntity extends BlockEntity {
    public static final String TYPE = "create:copycat";

    /**
     * Starts as air in this stub, while Create gives a new copycat its copycat base block as
     * material.
     */
    private BlockState material = Blocks.AIR.defaultBlockState();

    public CopycatBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public BlockState getMaterial() {
        return material;
    }

    public void setMaterial(BlockState material) {
        this.material = material;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        material = NbtUtils.readBlockState(tag.getCompound("Material"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Material", NbtUtils.writeBlockState(material));
    }
}
