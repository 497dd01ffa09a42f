/*
 * Centres the target item in a RecyclerView when smoothly scrolling to a position, by swapping in
 * a custom smooth scroller. smoothScrollToPosition builds a CenterSmoothScroller for each request.
 * That scroller aligns the midpoint of the item with the midpoint of the list and moves more
 * slowly than the default scroller.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CenterLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created per call because each smooth scroller carries its own target
        // position.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            int dtStart = boxStart + (boxEnd - boxStart) / 2;
            int dtEnd = viewStart + (viewEnd - viewStart) / 2;
            return dtStart - dtEnd;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The base value is milliseconds per pixel, so multiplying by 4 makes the scroll four
            // times slower.
            return 4f * super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
