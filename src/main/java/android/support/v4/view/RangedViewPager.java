package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose swiping can be turned off, or kept inside a contiguous range of pages.
 * Only the user's swipes are limited; {@link #setCurrentItem} still reaches every page.
 */
public class RangedViewPager extends ViewPager {

    private boolean mSwipeable = true;
    private boolean mContiguousRangeEnabled;
    private int mRangeStart;
    private int mRangeEnd = Integer.MAX_VALUE;
    private float mDownX;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    public void setContiguousRangeEnabled(boolean enabled) {
        mContiguousRangeEnabled = enabled;
    }

    /**
     * Swipes stay between the pages start and end, both included, while the range is enabled.
     */
    public void setSwipeableContiguousRange(int start, int end) {
        mRangeStart = start;
        mRangeEnd = end;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowsSwipe(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowsSwipe(ev) && super.onTouchEvent(ev);
    }

    private boolean allowsSwipe(MotionEvent ev) {
        if (!mSwipeable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return true;
        }
        if (mContiguousRangeEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            int current = getCurrentItem();
            // dragging right shows the previous page, dragging left the next one
            if ((dx > 0 && current <= mRangeStart) || (dx < 0 && current >= mRangeEnd)) {
                return false;
            }
        }
        return true;
    }
}
