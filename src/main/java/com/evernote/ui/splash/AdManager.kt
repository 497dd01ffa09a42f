package com.evernote.ui.splash

import android.graphics.Bitmap

/**
 * Supplies the launch screen's launch image. No launch image source is configured in this build,
 * so the callback is told there is none and the screen shows its plain background.
 */
class AdManager {

    private var callback: AdsCallback? = null

    private var resumed = false

    fun attach(callback: AdsCallback) {
        this.callback = callback
    }

    fun loadLaunchImage() {
        val image: Bitmap? = null
        callback?.showLaunchImage(image)
    }

    fun resume() {
        resumed = true
    }

    /**
     * Drops the callback, so nothing reaches a destroyed screen.
     */
    fun release() {
        resumed = false
        callback = null
    }

    companion object {
        /**
         * When set, the launch screen neither loads nor waits for an ad.
         */
        @JvmField
        var skipAds = false
    }
}
