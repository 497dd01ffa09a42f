package com.obnevio.scannable

import android.view.View
import android.widget.RelativeLayout
import com.evernote.ad.model.Banner

/**
 * Shows a fetched banner on the "Me" screen: the screen keeps it for the click and close
 * handlers, and the ad area becomes visible.
 */
class MeBannerCallback(private val activity: MagicMeActivity) {

    fun onBanner(banner: Banner) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        MagicMeActivity.setBanner(activity, banner)
        activity.findViewById<RelativeLayout>(R.id.amsc_area_ad).visibility = View.VISIBLE
    }
}
