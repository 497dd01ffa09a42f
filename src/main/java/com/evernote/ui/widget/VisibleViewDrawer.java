package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the attached view only while it is visible.
 */
public class VisibleViewDrawer {

    private View view;

    /**
     * A null view draws nothing; the caller owns the canvas and draw timing.
     */
    public void drawIfVisible(Canvas canvas) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.draw(canvas);
        }
    }

    public void setView(View view) {
        this.view = view;
    }
}
