/*
 * Interpolates a smooth curve through given points: setPoints precomputes second derivatives, and
 * valueAt evaluates the cubic on the interval that holds x.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import java.util.List;

/**
 * Natural cubic spline through points given with ascending x.
 */
public class SplineCurve {

    private float[] xs, ys, m;

    public SplineCurve(int pointCount) {
        xs = new float[pointCount];
        ys = new float[pointCount];
        m = new float[pointCount];
    }

    public void setPoints(List<Float> x, List<Float> y) {
        int n = x.size();
        // Arrays are reused when the count matches; at least one point is needed, since m[0] is
        // written without a check.
        if (xs.length != n) {
            xs = new float[n];
            ys = new float[n];
            m = new float[n];
        }
        for (int k = 0; k < n; k++) {
            xs[k] = x.get(k);
            ys[k] = y.get(k);
        }
        // Second derivatives m, zero at both ends (tridiagonal solve).
        float[] u = new float[n];
        m[0] = u[0] = 0;
        for (int k = 1; k < n - 1; k++) {
            float sig = (xs[k] - xs[k - 1]) / (xs[k + 1] - xs[k - 1]);
            float p = sig * m[k - 1] + 2;
            m[k] = (sig - 1) / p;
            float d = (ys[k + 1] - ys[k]) / (xs[k + 1] - xs[k]) - (ys[k] - ys[k - 1]) / (xs[k] - xs[k - 1]);
            u[k] = (6 * d / (xs[k + 1] - xs[k - 1]) - sig * u[k - 1]) / p;
        }
        m[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            // Back substitution: until here m held the forward elimination factors.
            m[k] = m[k] * m[k + 1] + u[k];
        }
    }

    public float valueAt(float x) {
        int n = xs.length;
        // Outside the first and last x the end y is returned, with no extrapolation.
        if (n == 1 || x <= xs[0]) {
            return ys[0];
        }
        if (x >= xs[n - 1]) {
            return ys[n - 1];
        }
        int k = 0;
        while (x > xs[k + 1]) {
            k++;
        }
        float h = xs[k + 1] - xs[k];
        float a = (xs[k + 1] - x) / h;
        float b = (x - xs[k]) / h;
        // Example with points (0,0), (1,1), (2,0): m is 0, -3, 0, and x 0.5 gives 0.5 + 0.375*3/6
        // = 0.6875.
        return a * ys[k] + b * ys[k + 1] + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6;
    }
}
