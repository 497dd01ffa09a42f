/*
 * Item decoration that spaces RecyclerView items and fills the gaps with a solid color. Each item
 * is offset by half the requested spacing on every side. onDraw then paints four strips of that
 * size around each child through a DividerDrawer.
 */
package com.obnevio.gallery.widget.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class Api21ItemDivider extends Divider {

    private final DividerDrawer dividerDrawer;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public Api21ItemDivider(@ColorInt int color, int horizontalSpacing, int verticalSpacing) {
        // Halved because neighbouring items each add one half: spacing 10 gives 5 per side and a
        // 10 pixel gap, while 5 rounds to 3 and leaves a 6 pixel gap.
        this.horizontalSpacing = Math.round(horizontalSpacing / 2f);
        this.verticalSpacing = Math.round(verticalSpacing / 2f);
        dividerDrawer = new DividerDrawer(new ColorDrawable(color), this.horizontalSpacing, this.verticalSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        // Only children currently attached to the layout manager are decorated.
        final int childCount = parent.getLayoutManager().getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            dividerDrawer.drawLeft(child, c);
            dividerDrawer.drawTop(child, c);
            dividerDrawer.drawRight(child, c);
            dividerDrawer.drawBottom(child, c);
        }
        c.restore();
    }
}
