package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the lists, with the default positions of its spinner: the
 * distance it is pulled down before a refresh (DEFAULT_OFFSET) and where it rests while refreshing
 * (DEFAULT_END_TARGET), both in pixels.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static final int DEFAULT_OFFSET = Math.round(40 * DENSITY);

    public static final int DEFAULT_END_TARGET = Math.round(64 * DENSITY);

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
