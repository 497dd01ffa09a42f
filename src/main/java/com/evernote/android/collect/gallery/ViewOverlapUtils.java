package com.evernote.android.collect.gallery;

import android.graphics.Rect;
import android.view.View;

/**
 * Screen-space overlap checks between views of the gallery's bottom bar.
 */
final class ViewOverlapUtils {

    private ViewOverlapUtils() {
    }

    /**
     * @return true when the visible {@code cover} lies over any part of {@code switcher} on screen
     */
    static boolean isSwitcherCovered(View cover, View switcher) {
        if (cover.getVisibility() != View.VISIBLE) {
            return false;
        }
        return Rect.intersects(screenRect(cover), screenRect(switcher));
    }

    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
