/*
 * Reads the remote config flag "scanner_show_idphoto", passing false as the default.
 */
package com.evernote.android.multishotcamera.magic.util

import config.ConfigManager

object SelroRiaUtil {

    const val SHOW_IDENTITY_CODE = "scanner_show_idphoto"

    fun showSelroRia(): Boolean {
        return ConfigManager.getInstance().getValue(SHOW_IDENTITY_CODE, false)
    }
}
