// Stand-in for WorldEdit's World: an extent that is a game world.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

public interface World extends Extent {
}
