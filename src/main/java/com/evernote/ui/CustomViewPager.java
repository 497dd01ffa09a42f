/*
 * A ViewPager whose swiping can be switched off with setEnabledSwipe; while swiping is disabled,
 * both touch handlers return false, so the pager neither intercepts nor handles touches. When the
 * adapter is a notebook adapter, the upward-scroll check is answered by the current page
 * fragment's list. Exceptions from the base intercept logic are logged and treated as not
 * intercepting.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.notebook.NotebookPagerAdapter;

import logging2.TagLogger;

public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A direction of -1 asks whether the content can scroll up. For a NotebookPagerAdapter the
        // current page's list answers; other adapters and the other direction use the default.
        if (direction == -1) {
            PagerAdapter pagerAdapter = getAdapter();
            if (pagerAdapter instanceof NotebookPagerAdapter) {
                return ((NotebookPagerAdapter) pagerAdapter).getPageFragment(getCurrentItem()).canScrollList(direction);
            }
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (!this.swipeEnabled)
                return false;

            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            TagLogger.forClass(CustomViewPager.class).error(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.swipeEnabled)
            return false;

        return super.onTouchEvent(event);
    }

    public void setEnabledSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }
}
