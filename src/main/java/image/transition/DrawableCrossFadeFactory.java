/*
 * Hands out a cross-fade transition for drawables loaded from any source except Glide's memory
 * cache, which gets the shared no-op transition instead. The CrossFadeTransition is created on
 * first use and reused after that, since it holds only its two fixed settings.
 */
package image.transition;

import com.bumptech.glide.load.DataSource;
import android.graphics.drawable.Drawable;

/**
 * A TransitionFactory that produces {@link CrossFadeTransition}s for Drawables.
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    private final int duration;
    private final boolean crossFadeEnabled;
    /**
     * Created on the first build that is not from the memory cache, then returned for every later
     * one.
     */
    private CrossFadeTransition transition;

    protected DrawableCrossFadeFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    private Transition<Drawable> createTransition() {
        if (transition == null) {
            transition = new CrossFadeTransition(duration, crossFadeEnabled);
        }
        return transition;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Memory-cache hits get no animation; isFirstResource is not consulted.
        return dataSource == DataSource.MEMORY_CACHE
                ? NoTransition.getTransition()
                : createTransition();
    }

    /**
     * A Builder class for creating {@link DrawableCrossFadeFactory}.
     */
    public static class Builder {
        private final int duration;
        /**
         * Starts as false, which gives TransitionDrawable's fade-in-over behaviour.
         */
        private boolean crossFadeEnabled;

        public Builder() {
            // The default duration is 300 ms.
            this(300);
        }

        public Builder(int durationMillis) {
            duration = durationMillis;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(duration, crossFadeEnabled);
        }
    }
}
