// Stand-in for WorldEdit's AffineTransform: a row-major 3x4 matrix, its linear part then its
// translation, acting on points.
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

public class AffineTransform implements Transform {
    private final double[] m;

    public AffineTransform() {
        this(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
    }

    public AffineTransform(double... coefficients) {
        m = coefficients.clone();
    }

    public double[] coefficients() {
        return m.clone();
    }

    @Override
    public boolean isIdentity() {
        // == rather than Arrays.equals, which tells 0.0 from -0.0.
        double[] identity = new AffineTransform().m;
        for (int i = 0; i < m.length; i++) {
            if (m[i] != identity[i]) return false;
        }
        return true;
    }

    @Override
    public Vector3 apply(Vector3 v) {
        return new Vector3(
                m[0] * v.x() + m[1] * v.y() + m[2] * v.z() + m[3],
                m[4] * v.x() + m[5] * v.y() + m[6] * v.z() + m[7],
                m[8] * v.x() + m[9] * v.y() + m[10] * v.z() + m[11]);
    }

    /** This transform first, then {@code other}. */
    public AffineTransform combine(AffineTransform other) {
        double[] a = other.m;
        double[] r = new double[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                double sum = col == 3 ? a[row * 4 + 3] : 0;
                for (int k = 0; k < 3; k++) sum += a[row * 4 + k] * m[k * 4 + col];
                r[row * 4 + col] = sum;
            }
        }
        return new AffineTransform(r);
    }

    @Override
    public AffineTransform inverse() {
        double a = m[0], b = m[1], c = m[2], d = m[4], e = m[5], f = m[6], g = m[8], h = m[9], i = m[10];
        double det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
        double[] r = {
                (e * i - f * h) / det, (c * h - b * i) / det, (b * f - c * e) / det, 0,
                (f * g - d * i) / det, (a * i - c * g) / det, (c * d - a * f) / det, 0,
                (d * h - e * g) / det, (b * g - a * h) / det, (a * e - b * d) / det, 0};
        for (int row = 0; row < 3; row++) {
            r[row * 4 + 3] = -(r[row * 4] * m[3] + r[row * 4 + 1] * m[7] + r[row * 4 + 2] * m[11]);
        }
        return new AffineTransform(r);
    }

    /** This transform, then a turn of {@code theta} degrees about Y, counter-clockwise seen from above. */
    public AffineTransform rotateY(double theta) {
        // Math.cos(toRadians(-90)) gives about 6.1e-17 rather than 0, so quarter turns leave tiny
        // stray terms; WorldEdit's class uses helpers that give exact values at multiples of 90
        // degrees.
        double cos = Math.cos(Math.toRadians(theta));
        double sin = Math.sin(Math.toRadians(theta));
        return combine(new AffineTransform(cos, 0, sin, 0, 0, 1, 0, 0, -sin, 0, cos, 0));
    }

    public AffineTransform scale(double x, double y, double z) {
        return combine(new AffineTransform(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0));
    }
}
