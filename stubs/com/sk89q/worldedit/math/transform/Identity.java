// Stand-in for WorldEdit's Identity transform.
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

public class Identity implements Transform {
    @Override
    public boolean isIdentity() {
        return true;
    }

    @Override
    public Vector3 apply(Vector3 input) {
        return input;
    }

    @Override
    public Transform inverse() {
        return this;
    }
}
