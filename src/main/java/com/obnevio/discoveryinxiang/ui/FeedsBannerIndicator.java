/*
 * Marks one child of this layout as selected to match the horizontal scroll position of a
 * RecyclerView. setAdapter attaches a scroll listener that maps the centre of the visible area
 * onto a child index. It moves the selected state from the previous child to the new one.
 * currentIndex starts at 0, and nothing here selects that first child.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import logging2.TagLogger;

public class FeedsBannerIndicator extends ConstraintLayout {
    private int indicatorSize;
    private int currentIndex;

    public FeedsBannerIndicator(@NonNull Context context) {
        this(context, null);
    }

    public FeedsBannerIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedsBannerIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }
    /**
     * Despite the name, this takes the RecyclerView itself and only adds a scroll listener to it.
     * Calling it twice adds two listeners.
     */
    public void setAdapter(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: offset 300, extent 200, range 1000 and 4 children give (300 + 100) /
                // 1000 * 4 = 1.6, truncated to index 1.
                int scrollPos = recyclerView.computeHorizontalScrollOffset();
                int scrollExtentSize = recyclerView.computeHorizontalScrollExtent();
                int scrollRangeSize = recyclerView.computeHorizontalScrollRange();
                // Map the center of the visible area onto one of the indicator children
                int index = (int) ((1.0f * (scrollPos + (scrollExtentSize / 2))) / scrollRangeSize * getChildCount());
                TagLogger.debug("FeedsBannerIndicator_onScrollStateChanged index: " + index);
                if (index != currentIndex) {
                    // An index outside the children returns before any state changes, so the old
                    // child stays selected.
                    if (index < 0 || index >= getChildCount()) {
                        return;
                    }
                    View tempView = getChildAt(index);
                    tempView.setSelected(true);
                    tempView = getChildAt(currentIndex);
                    tempView.setSelected(false);
                    currentIndex = index;
                }
            }
        });
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
    }
}
