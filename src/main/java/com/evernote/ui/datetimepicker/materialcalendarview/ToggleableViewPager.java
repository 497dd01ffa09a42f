/*
 * A ViewPager whose paging can be switched off, with swipeEnabled gating both touch interception
 * and scroll changes.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that allows swiping to be turned on/off
 */
class ToggleableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public ToggleableViewPager(Context context) {
        super(context);
    }

    public boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, touches are never intercepted, so drags pass through to the page content.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Ignoring scrollTo while disabled keeps the current page offset fixed, whatever requested
        // the scroll.
        if (swipeEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }
}
