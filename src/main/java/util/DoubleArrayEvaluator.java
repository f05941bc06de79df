/*
 * Linearly interpolates each element of two double arrays for property animation; with start 0,
 * end 10 and fraction 0.25, an element becomes 2.5.
 */
package util;

import android.animation.TypeEvaluator;

public class DoubleArrayEvaluator implements TypeEvaluator<double[]> {
    private double[] buffer;

    @Override
    public double[] evaluate(float fraction, double[] startValue, double[] endValue) {
        // The length follows startValue, so endValue must be at least as long.
        double[] ret = buffer != null ? buffer : new double[startValue.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = startValue[i] + fraction * (endValue[i] - startValue[i]);
        }
        return ret;
    }
}
