package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Frame around a {@link ViewPager} whose neighbouring pages show at its sides. The frame does not
 * clip its children, so it is redrawn while the pages move; the pager's page-change events are
 * passed to it for that.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private boolean needsRedraw = false;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The side pages lie outside the pager's bounds.
        setClipChildren(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The parts outside the pager are not redrawn by it, so the frame redraws them.
        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
