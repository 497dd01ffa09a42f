/*
 * Maps each carousel page selection onto an indicator dot, e.g. position 7 with 3 dots selects 7 %
 * 3 = 1; an indicator with zero dots is left alone.
 */
package com.obnevio.scannable

import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.IndicatorView

class BannerPageListener(private val activity: MagicMineActivity) : AutoLoopRecyclerView.OnItemSelectedListener {
    override fun onItemSelected(position: Int) {
        activity.findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.let { if (it.count > 0) it.setCurrentIndex(position % it.count) }
    }
}
