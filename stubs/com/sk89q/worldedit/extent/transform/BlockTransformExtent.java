// Stand-in for WorldEdit's BlockTransformExtent: reads the wrapped extent's blocks turned by the
// transform. It turns direction-valued properties by the transform's matrix and leaves every other
// property, copycat corners included, as it finds it.
package com.sk89q.worldedit.extent.transform;

import com.sk89q.worldedit.extent.AbstractDelegateExtent;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.neoforge.NeoForgeAdapter;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import net.minecraft.core.Direction;

public class BlockTransformExtent extends AbstractDelegateExtent {
    private final Transform transform;

    public BlockTransformExtent(Extent extent, Transform transform) {
        super(extent);
        this.transform = transform;
    }

    public Transform getTransform() {
        return transform;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        return transform(super.getFullBlock(position), transform);
    }

    @SuppressWarnings("unchecked")
    public static <B extends BlockStateHolder<B>> B transform(B block, Transform transform) {
        Vector3 origin = transform.apply(new Vector3(0, 0, 0));
        // Only properties with direction values turn here; WorldEdit's class also turns axis
        // values and rotation numbers such as those of signs.
        BlockState state = NeoForgeAdapter.adapt(NeoForgeAdapter.adapt(block.toImmutableState()).mapDirections(d -> {
            Vector3 turned = transform.apply(new Vector3(d.getStepX(), d.getStepY(), d.getStepZ()));
            return Direction.fromDelta((int) Math.round(turned.x() - origin.x()),
                    (int) Math.round(turned.y() - origin.y()), (int) Math.round(turned.z() - origin.z()));
        }));
        return (B) (block instanceof BaseBlock base ? state.toBaseBlock(base.getNbtReference()) : state);
    }
}
