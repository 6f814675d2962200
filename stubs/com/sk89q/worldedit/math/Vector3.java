// Stand-in for WorldEdit's Vector3: a point that transforms act on.
package com.sk89q.worldedit.math;

public record Vector3(double x, double y, double z) {
}
