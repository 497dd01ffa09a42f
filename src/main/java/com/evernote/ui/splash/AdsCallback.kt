package com.evernote.ui.splash

import android.graphics.Bitmap

/**
 * Receives the launch image that [AdManager] loads.
 */
interface AdsCallback {
    /**
     * Called with the launch image, or null when there is none to show.
     */
    fun showLaunchImage(bitmap: Bitmap?)
}
