/*
 * Draws a left and a right arrow over the scrolled content whenever the content can scroll further
 * in that direction. The arrow drawables are loaded at construction and again on each
 * configuration change. Each layout pass and scroll recomputes which arrows show and where they
 * sit. dispatchDraw then paints them after the children, so they appear on top. On its own,
 * loading marks an arrow visible whenever its drawable exists, so it stays visible until the next
 * layout or scroll recomputes it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obnevio.scannable.R;

/**
 * A ObservableHorizontalScrollView that draws an arrow indicator on the left
 * if the layout is scrollable left and one on the right if the layout
 * is scrollable right.
 */
public class EvernoteHorizontalScrollView extends ObservableHorizontalScrollView {

    /**
     * Parallel arrays indexed 0 for the left arrow and 1 for the right arrow; a slot is drawn only
     * while its flag is true.
     */
    private final boolean[] arrowVisible = new boolean[2];
    private final Drawable[] arrowDrawables = new Drawable[2];
    /**
     * Scratch rectangles reused on every scroll, so no Rect is allocated per frame; arrowBounds is
     * the output of Gravity.apply for each arrow in turn.
     */
    private final Rect drawingRect = new Rect();
    private final Rect arrowBounds = new Rect();
    
    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadArrowDrawables();
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs, int arg1) {
        super(context, attrs, arg1);
        loadArrowDrawables();
    }    
    
    public EvernoteHorizontalScrollView(Context context) {
        super(context);
        loadArrowDrawables();
    }

    private void loadArrowDrawables() {
        loadArrowDrawable(0, R.drawable.vertical_scroll_arrow_left);
        loadArrowDrawable(1, R.drawable.vertical_scroll_arrow_right);
    }

    private void loadArrowDrawable(int index, int resourceId) {
        arrowDrawables[index] = getResources().getDrawable(resourceId);
        arrowVisible[index] = (arrowDrawables[index] != null);
    }

    private void updateArrows() {
        // canScrollHorizontally(-1) is true while content lies left of the current scroll
        // position, and (1) while content lies to the right.
        arrowVisible[0] = (arrowDrawables[0] != null) && canScrollHorizontally(-1);
        arrowVisible[1] = (arrowDrawables[1] != null) && canScrollHorizontally(1);

        // getDrawingRect includes the scroll offset, so the bounds move with scrollX and the
        // arrows stay fixed on screen against the scrolled canvas.
        getDrawingRect(drawingRect);

        if (arrowVisible[0]) {
            // Places the drawable at its intrinsic size against the left edge, centred vertically;
            // e.g. rect 100..400 by 0..200 with a 20x40 drawable gives bounds 100..120 by 80..120.
            Gravity.apply(Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    arrowDrawables[0].getIntrinsicWidth(), arrowDrawables[0].getIntrinsicHeight(),
                    drawingRect, arrowBounds);
            arrowDrawables[0].setBounds(arrowBounds);
        }

        if (arrowVisible[1]) {
            Gravity.apply(Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    arrowDrawables[1].getIntrinsicWidth(), arrowDrawables[1].getIntrinsicHeight(),
                    drawingRect, arrowBounds);
            arrowDrawables[1].setBounds(arrowBounds);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the arrows overlay them.
        super.dispatchDraw(canvas);
        if (arrowVisible[0]) {
            arrowDrawables[0].draw(canvas);
        }
        if (arrowVisible[1]) {
            arrowDrawables[1].draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drawable resources can differ per configuration, so both arrows are fetched again.
        loadArrowDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }
}
