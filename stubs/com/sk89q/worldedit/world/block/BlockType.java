// Stand-in for WorldEdit's BlockType: a block's id.
package com.sk89q.worldedit.world.block;

public record BlockType(String id) {
    public String getId() {
        return id;
    }
}
