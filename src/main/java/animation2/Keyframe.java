/*
 * Holds one animation keyframe: start and end values, frames, an optional interpolator and
 * optional start and end points. When a composition is given, the frames are turned into start and
 * end progress fractions on first request and then cached. Without a composition the keyframe
 * covers the whole range from 0 to 1. containsFrame tests a progress value against that range.
 */
package animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    @Nullable
    public final Interpolator interpolator;
    // Float.MIN_VALUE marks a progress value that has not been computed yet.
    private float startProgress;
    private float endProgress;
    public final float startFrame;
    @Nullable
    public Float endFrame;
    @Nullable
    public final T startValue;
    @Nullable
    public final T endValue;
    @Nullable
    private final LottieComposition composition;
    public PointF startPoint;
    public PointF endPoint;

    /**
     * The range is half-open, so a progress exactly on a boundary shared by adjacent keyframes
     * matches only the later one.
     */
    public boolean containsFrame(@FloatRange(from = 0.0D,to = 1.0D) float progress) {
        return progress >= this.getStartProgress() && progress < this.getEndProgress();
    }

    public float getEndProgress() {
        if (this.composition == null) {
            return 1.0F;
        } else {
            if (this.endProgress == Float.MIN_VALUE) {
                if (this.endFrame == null) {
                    this.endProgress = 1.0F;
                } else {
                    // The end is the start progress plus the frame span divided by the
                    // composition's e(); e.g. start 0.2, frames 10 to 40 and e() 100 give 0.2 +
                    // 30/100 = 0.5. A null end frame stretches the keyframe to 1.
                    this.endProgress = this.getStartProgress() + (this.endFrame - this.startFrame) / this.composition.e();
                }
            }

            return this.endProgress;
        }
    }

    public float getStartProgress() {
        if (this.composition == null) {
            return 0.0F;
        } else {
            if (this.startProgress == Float.MIN_VALUE) {
                // Computed once and then cached; e.g. startFrame 30, m() 10 and e() 100 give (30 -
                // 10) / 100 = 0.2.
                this.startProgress = (this.startFrame - this.composition.m()) / this.composition.e();
            }

            return this.startProgress;
        }
    }

    public boolean hasNoInterpolator() {
        return this.interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }

    public Keyframe(LottieComposition composition, @Nullable T startValue,
                    @Nullable T endValue, @Nullable Interpolator interpolator,
                    float startFrame, @Nullable Float endFrame) {
        this.startPoint = null;
        this.endPoint = null;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Builds a constant keyframe with the same start and end value, no interpolator and no
     * composition, so its range is 0 to 1.
     */
    public Keyframe(T value) {
        this.startPoint = null;
        this.endPoint = null;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress   = Float.MIN_VALUE;
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame   = Float.MAX_VALUE;
    }
}
