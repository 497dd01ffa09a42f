/*
 * Eases animations along a cubic Bezier curve from (0,0) to (1,1) with two caller-given control
 * points. The constructor samples the curve 60 times, and getInterpolation binary-searches the x
 * samples and linearly interpolates between the matching y samples. An optional listener is called
 * on each interpolation that falls strictly between 0 and 1.
 */
package app.animation;

import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    private float[] xSamples;
    private float[] ySamples;
    private OnUpdateListener listener;

    public BezierInterpolator(float xc1, float yc1, float xc2, float yc2) {
        computeSamples(xc1, yc1, xc2, yc2);
    }

    private void computeSamples(float x1, float y1, float x2, float y2) {
        final int steps = 60;
        xSamples = new float[steps];
        ySamples = new float[steps];
        for (int i = 0; i < steps; i++) {
            // t steps by 1/60 from 0 to 59/60, so t = 1 itself is never sampled.
            float t = i / (float) steps;
            float u = 1.0f - t;
            double tripleU = u * 3.0f;
            // Cubic Bezier with end values 0 and 1: 3u²t·c1 + 3ut²·c2 + t³. For example, t = 0.5
            // gives 0.375·(c1 + c2) + 0.125.
            xSamples[i] = (float) (Math.pow(u, 2.0) * 3.0 * t * x1 + Math.pow(t, 2.0) * tripleU * x2
                    + Math.pow(t, 3.0));
            ySamples[i] = (float) (Math.pow(u, 2.0) * 3.0 * t * y1 + tripleU * Math.pow(t, 2.0) * y2
                    + Math.pow(t, 3.0));
        }
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs at or outside the ends return the end values directly and skip the listener.
        if (input <= 0) {
            return 0;
        } else if (input >= 1) {
            return 1;
        }
        int lo = 0;
        int hi = xSamples.length - 1;
        // Halves the range until lo and hi are adjacent indices that bracket the input among
        // increasing x samples.
        while (hi - lo > 1) {
            int mid = (lo + hi) / 2;
            if (input < xSamples[mid]) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        float val;
        // Equal neighbouring x samples would divide by zero, so the lower y sample is used
        // instead.
        if (xSamples[hi] - xSamples[lo] == 0) {
            val = ySamples[lo];
        } else {
            float fraction = (input - xSamples[lo]) / (xSamples[hi] - xSamples[lo]);
            val = ySamples[lo] + (ySamples[hi] - ySamples[lo]) * fraction;
        }
        if (listener != null) {
            listener.onUpdate();
        }
        return val;
    }

    public interface OnUpdateListener {
        public void onUpdate();
    }
}
