/*
 * Small helpers used by the share screens.
 */
package com.evernote.android.multishotcamera.magic.share

import android.app.Activity
import com.evernote.Evernote
import com.evernote.android.multishotcamera.view.FileType
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareLauncher

object ShareUtil {

    fun miniProgramType(): Int {
        // Returns 0 only when isRestrictedBuild() is exactly true, and 2 in every other case.
        return if (Evernote.isRestrictedBuild() == true) {
            0
        } else {
            2
        }
    }

    fun startShare(
        activity: Activity?,
        shareChannel: ShareChannel,
        paths: ArrayList<String>,
        fileType: FileType?,
        extTag: Long = -1L,
        content: String? = ""
    ) {
        // With no activity, the share is skipped silently.
        if (activity == null) return
        ShareLauncher.shareToChannel(activity, shareChannel, paths, fileType, extTag, content)
    }

}
