// Stand-in for WorldEdit's WorldEditException, which extent writes may throw.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {
}
