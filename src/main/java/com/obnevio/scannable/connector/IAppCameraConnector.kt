package com.obnevio.scannable.connector

import android.app.Activity
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.view.FileType
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.scannable.share.ShareChannel

/**
 * What the camera screens ask of the app around them: the signed-in user, sign-in, upgrade,
 * mobile binding, saving to notes and sharing. The Application makes the instance through
 * [Factory]; callers keep it in [Holder].
 */
interface IAppCameraConnector {

    fun isLoggedIn(): Boolean

    /** The signed-in scanner user, null when nobody is signed in. */
    fun user(): ScannerUser?

    /** Opens sign-in; [source] names the screen that asked, for tracking. */
    fun signIn(activity: Activity, source: String)

    /** Opens the upgrade (payment) screen with the given offer code. */
    fun upgrade(activity: Activity, offerCode: String)

    /** Opens the screen that [source] names for the current document. */
    fun launch(activity: Activity, source: String)

    /** Opens the camera to start a scan. */
    fun startScan(activity: Activity?, source: String?)

    fun needsMobileBinding(): Boolean

    /** Answers through [callback] whether the account has a bound mobile number. */
    fun checkBindMobile(callback: BindingMobileCallback)

    /** True where sharing channels must not be shown. */
    fun isChannelHidden(): Boolean

    /** Saves the files at [paths] as notes. */
    fun saveNote(paths: List<String>)

    fun shareFiles(activity: Activity?, channel: ShareChannel, paths: List<String>, fileType: FileType)

    fun shareImageToWechat(activity: Activity, path: String)

    /** Implemented by the Application. */
    interface Factory {
        fun createConnector(): IAppCameraConnector
    }

    /** The one connector, made on first use from the Application's [Factory]. */
    object Holder {
        @JvmStatic
        var connector: IAppCameraConnector? = null
    }
}
