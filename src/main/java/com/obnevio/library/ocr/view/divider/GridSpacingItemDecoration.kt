/*
 * Adds spacing to the items of a grid RecyclerView by computing each item's left, right, top and
 * bottom offsets from its adapter position and its column, with or without spacing on the outer
 * edges.
 */
package com.obnevio.library.ocr.view.divider

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(spanCount: Int, spacing: Int, includeEdge: Boolean)  : RecyclerView.ItemDecoration() {
    private var includeEdge = false
    private var spanCount = 0
    private var spacing = 0

    init {
        this.spanCount = spanCount
        this.spacing = spacing
        this.includeEdge = includeEdge
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Columns are counted from 0 within each row, so spanCount must not be zero.
        val column = position % spanCount // item column
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30. Every gap between neighbours and both outer edges are then 30 (integer
            // division truncates).
            outRect.left =
                spacing - column * spacing / spanCount
            outRect.right =
                (column + 1) * spacing / spanCount
            // Only the first row gets top spacing, while every item gets bottom spacing, so rows
            // end up one spacing apart.
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 0/20, 10/10
            // and 20/0, which gives inner gaps of 30 and no outer edge spacing.
            outRect.left = column * spacing / spanCount
            outRect.right =
                spacing - (column + 1) * spacing / spanCount
            // The first row sits flush with the top, and each later row is separated from the one
            // above by a single spacing.
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

    }


}
