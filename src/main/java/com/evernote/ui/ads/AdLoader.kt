package com.evernote.ui.ads

import java.io.File

/**
 * Decides which launch-screen ad to show and hands it to the listener. No ad source is configured
 * in this build, so every load ends in [AdLoadListener.onNoAdToShow].
 */
class AdLoader(private var listener: AdLoadListener?) {

    private var fullScreen = true

    private var notInterested = false

    interface AdLoadListener {
        /** A new ad must be downloaded before it is shown; [callback] is told once it is shown. */
        fun downloadAd(ad_type: Int, resource_url: String?, click_link: String?, show_not_interest: Boolean, callback: FolderItemListener)

        /** An ad already downloaded is shown from [local_path]. */
        fun showCachedAd(ad_type: Int, local_path: File, click_link: String?, show_not_interest: Boolean)

        fun onNoAdToShow()

        fun onAdFailed()
    }

    interface FolderItemListener {
        fun onAdShown()
    }

    /**
     * In multi-window mode no ad is shown.
     */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    fun loadAd() {
        listener?.onNoAdToShow()
    }

    /**
     * The user asked not to see this ad again.
     */
    fun markNotInterested() {
        notInterested = true
    }

    fun release() {
        listener = null
    }
}
