/*
 * A row that, when made slideable, scrolls its content 96dp left on a leftward drag past the touch
 * slop and back on a rightward one. A Scroller animates each move over 300ms, driven by
 * computeScroll. A touch that never passes the slop counts as a click. reset snaps an open row
 * shut without animating.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.DimensionUtil;

public class SwipeView extends ConstraintLayout {
    private boolean isOpen;
    private Scroller scroller;
    private float downX;
    private int scrollDelta;
    private boolean isDragged;

    private boolean isSlideable;

    public SwipeView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        scroller = new Scroller(context);
    }

    public void reset() {
        // Acts only when open. forceFinished stops a running animation so computeScroll cannot
        // move the content back after scrollTo.
        if (!isOpen) return;
        isOpen = false;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; postInvalidate asks for another frame until the scroller reports
        // it is finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSlideable)
            return super.onTouchEvent(event);
        int currX = (int)event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            scrollDelta = 0;
            isDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Takes the distance from the down point on every move event. Example: down at 100 and
            // moves at 90 and 85 give -10, then -15.
            scrollDelta = (int)(currX - downX);

            // The delta is measured from the down point, so an open row closes only once the
            // finger goes right of that point by more than the slop, and repeated moves in one
            // direction do not restart the animation.
            if (Math.abs(scrollDelta) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                isDragged = true;
                if (scrollDelta < 0 && !isOpen) {
                    scroller.startScroll(0, 0, DimensionUtil.dpToPx(getContext(), 96.0F), 0, 300);
                    invalidate();
                    isOpen = true;
                } else if (scrollDelta > 0 && isOpen) {
                    scroller.startScroll(DimensionUtil.dpToPx(getContext(), 96.0F), 0, -DimensionUtil.dpToPx(getContext(), 96.0F), 0, 300);
                    invalidate();
                    isOpen = false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isDragged) {
                performClick();
            }
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    public void setIsSlideable(boolean isSlideable) {
        this.isSlideable = isSlideable;
    }
}
