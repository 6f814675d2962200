// Stand-in for WorldEdit's ExtentBlockCopy: copies one block from the source, turned by the
// transform, to its turned position in the destination.
package com.sk89q.worldedit.function.block;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.world.block.BaseBlock;

public class ExtentBlockCopy {
    private final Extent source;
    private final BlockVector3 from;
    private final Extent destination;
    private final BlockVector3 to;
    private final Transform transform;

    public ExtentBlockCopy(Extent source, BlockVector3 from, Extent destination, BlockVector3 to, Transform transform) {
        this.source = source;
        this.from = from;
        this.destination = destination;
        this.to = to;
        this.transform = transform;
    }

    public boolean apply(BlockVector3 position) throws WorldEditException {
        Vector3 offset = transform.apply(new Vector3(position.x() - from.x(), position.y() - from.y(),
                position.z() - from.z()));
        BlockVector3 target = new BlockVector3(to.x() + (int) Math.round(offset.x()),
                to.y() + (int) Math.round(offset.y()), to.z() + (int) Math.round(offset.z()));
        // The state is turned here, while WorldEdit's ExtentBlockCopy leaves the state to a
        // BlockTransformExtent on the source and only adjusts some NBT.
        BaseBlock block = BlockTransformExtent.transform(source.getFullBlock(position), transform);
        return destination.setBlock(target, block);
    }
}
