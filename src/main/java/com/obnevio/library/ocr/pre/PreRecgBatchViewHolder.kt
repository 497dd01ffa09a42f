/*
 * Holds one batch grid cell's views: the square container the adapter resizes, the thumbnail, the
 * tappable badge area, and the badge with its pick number. Each view is looked up once per holder,
 * and the casts throw if the layout's view types differ.
 */
package com.obnevio.library.ocr.pre

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R

class PreRecgBatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val itemContainer: RelativeLayout
    val mImageView: ImageView
    val circleContainer: FrameLayout
    val circleView: ImageView
    val numberView: TextView

    init {
        itemContainer = itemView.findViewById<View>(R.id.ocr_batch_item_container) as RelativeLayout
        mImageView = itemView.findViewById<View>(R.id.ocr_item_iv) as ImageView
        circleContainer = itemView.findViewById<View>(R.id.ocr_item_circle_container) as FrameLayout
        circleView = itemView.findViewById<View>(R.id.ocr_item_circle) as ImageView

        numberView = itemView.findViewById<View>(R.id.ocr_item_number) as TextView
    }
}
