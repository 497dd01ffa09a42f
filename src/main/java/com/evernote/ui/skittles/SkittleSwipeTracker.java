package com.evernote.ui.skittles;

import com.evernote.ui.helper.AppHelper;
import java.util.Optional;

/**
 * Reports a swipe direction once accumulated vertical movement passes about 5 mm.
 */
public class SkittleSwipeTracker {
    // 5 mm expressed in pixels
    private final int mSlopPx = (int) (0.5f + AppHelper.getDisplayMetrics().ydpi / 25.4f * 5);

    private int mSlideOffset;

    public void reset() {
        mSlideOffset = 0;
    }

    public Optional<Boolean> trackSwipe(int rawY, int startY) {
        /*
         * Work out whether the touch action is beyond a moved threshold. Accumulate
         * small offset changes to track trend, but if the direction ever changes, reset the accumulated
         * offset.
         */
        int deltaY = rawY - startY;
        // A negative product means the direction reversed, so the trend restarts from this delta.
        // A zero delta just keeps accumulating.
        if (deltaY * mSlideOffset < 0) {
            mSlideOffset = deltaY;
        } else {
            mSlideOffset += deltaY;
        }

        // Movement exactly equal to the slop still counts as no swipe.
        if (Math.abs(mSlideOffset) <= mSlopPx) {
            return Optional.empty();
        }

        // True means downward movement, since screen Y grows downward.
        return Optional.of(mSlideOffset > 0);
    }
}
