package com.evernote.android.multishotcamera.magic.util

import com.evernote.Evernote
import app.config.AppConfig
import config.ConfigManager

object ReviewVersionUtil {

    private const val REVIEW_VERSION_PREFIX = "reviewVersion_"
    /**
     * Read once on first use, then cached for the process.
     */
    private val sChannel by lazy { AppConfig.getInstance(Evernote.getAppContext()).referralCode }

    /**
     * A missing key yields 0, which never matches. Any failure, including a value that is not an
     * Int, also gives false.
     */
    fun checkReviewVersion(): Boolean {
        return try {
            // The remote config holds, per channel, the build number that is flagged as the review version.
            ConfigManager.getInstance().getValue<Int>(REVIEW_VERSION_PREFIX + sChannel, 0) == 2026248
        } catch (e: Throwable) {
            false
        }
    }
}
