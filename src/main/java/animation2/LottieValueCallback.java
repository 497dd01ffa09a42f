/*
 * Supplies the value of an animated property. getValueInternal receives the current keyframe data,
 * hands it to frameInfo's a, and passes the result to getValue. The base getValue returns the
 * stored value, and subclasses can override getValue to use the frame data instead.
 */
package animation2;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class LottieValueCallback<T> {
    @Nullable
    protected T value;
    @Nullable
    private e.a<?, ?> animation;
    private final LottieFrameInfo<T> frameInfo;

    @Nullable
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final T getValueInternal(final float startFrame, final float endFrame,
                                    final T startValue, final T endValue, final float linearKeyframeProgress,
                                    final float interpolatedKeyframeProgress, final float overallProgress) {
        return  this.getValue(
            this.frameInfo.a(
                        startFrame,
                        endFrame,
                        startValue,
                        endValue,
                        linearKeyframeProgress,
                        interpolatedKeyframeProgress,
                        overallProgress));
    }

    @Nullable
    public T getValue(LottieFrameInfo<T> frameInfo) {
        return this.value;
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final void setAnimation(@Nullable e.a<?,?> animation) {
        this.animation = animation;
    }

    public LottieValueCallback(@Nullable T value) {
        this.frameInfo = new LottieFrameInfo<T>();
        this.value = null;
        this.value = value;
    }
}
