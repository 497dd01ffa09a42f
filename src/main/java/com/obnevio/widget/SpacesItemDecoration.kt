/*
 * Adds a 20 px left gap before every item except the one at adapter position 0, spacing items
 * apart horizontally.
 */
package com.obnevio.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.left = 20
    }
}
