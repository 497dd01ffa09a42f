package com.obnevio.scannable

import android.view.View
import com.evernote.widget.BaseViewPager

/**
 * Clicks of the indicator screen's buttons. Action 0 is "next": it turns to the following page, and
 * past the last page it opens the camera. Action 1 is "skip": it opens the camera at once.
 */
class FolderItemListener(private val action: Int, private val activity: MagicIndicatorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (action == 0) {
            val pager = activity.findViewById<BaseViewPager>(R.id.indicator_viewpager)
            val count = pager?.adapter?.count ?: 0
            val next = (pager?.currentItem ?: 0) + 1
            if (pager != null && next < count) {
                pager.setCurrentItem(next, true)
                return
            }
        }
        MagicIndicatorActivity.openMagicCamera(activity)
    }
}
