/*
 * Paints a drawable as four strips around a view's bounds, one per side, each as thick as the
 * inset on that axis. The left and right strips span the child's height plus both vertical insets.
 * The top and bottom strips span its width plus both horizontal insets, so the strips overlap at
 * the corners.
 */
package com.obnevio.gallery.widget.divider;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

class DividerDrawer {

    private final Drawable drawable;
    private final int horizontalInset;
    private final int verticalInset;

    public DividerDrawer(Drawable drawable, int horizontalInset, int verticalInset) {
        this.drawable = drawable;
        this.horizontalInset = horizontalInset;
        this.verticalInset = verticalInset;
    }

    public void drawBottom(View child, Canvas c) {
        int left = child.getLeft() - horizontalInset;
        int top = child.getBottom();
        int right = child.getRight() + horizontalInset;
        int bottom = top + verticalInset;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    /**
     * With insets 5 and 4 and a child at left 100, top 50, bottom 150, the bounds are 95, 46, 100,
     * 154: a 5 pixel strip ending at the child's left edge.
     */
    public void drawLeft(View child, Canvas c) {
        int left = child.getLeft() - horizontalInset;
        int top = child.getTop() - verticalInset;
        int right = left + horizontalInset;
        int bottom = child.getBottom() + verticalInset;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public void drawRight(View child, Canvas c) {
        int left = child.getRight();
        int top = child.getTop() - verticalInset;
        int right = left + horizontalInset;
        int bottom = child.getBottom() + verticalInset;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public void drawTop(View child, Canvas c) {
        int left = child.getLeft() - horizontalInset;
        int top = child.getTop() - verticalInset;
        int right = child.getRight() + horizontalInset;
        int bottom = top + verticalInset;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }
}
