package com.obnevio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots under a banner or pager: one dot per page, the current one highlighted.
 */
public class IndicatorView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = 0x66FFFFFF;

    private int count;
    private int currentIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public int getCount() {
        return count;
    }

    /**
     * Rebuilds the dots. The current index is kept when it still fits, else it goes back to 0.
     */
    public void setCount(int count) {
        this.count = Math.max(count, 0);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(6 * density);
        int margin = Math.round(3 * density);
        for (int i = 0; i < this.count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
        if (currentIndex >= this.count) {
            currentIndex = 0;
        }
        updateDots();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Highlights the dot at index; an index outside 0..count-1 is ignored.
     */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= count) {
            return;
        }
        currentIndex = index;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == currentIndex ? SELECTED_COLOR : NORMAL_COLOR);
            getChildAt(i).setBackground(dot);
        }
    }
}
