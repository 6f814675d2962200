// Stand-in for WorldEdit's CombinedTransform: applies its transforms in order. The project reads the
// children by reflection from the field named transforms.
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

public class CombinedTransform implements Transform {
    private final Transform[] transforms;

    public CombinedTransform(Transform... transforms) {
        this.transforms = transforms.clone();
    }

    @Override
    public boolean isIdentity() {
        for (Transform transform : transforms) {
            if (!transform.isIdentity()) return false;
        }
        return true;
    }

    @Override
    public Vector3 apply(Vector3 input) {
        for (Transform transform : transforms) input = transform.apply(input);
        return input;
    }

    @Override
    public Transform inverse() {
        Transform[] inverses = new Transform[transforms.length];
        for (int i = 0; i < transforms.length; i++) {
            inverses[transforms.length - 1 - i] = transforms[i].inverse();
        }
        return new CombinedTransform(inverses);
    }
}
