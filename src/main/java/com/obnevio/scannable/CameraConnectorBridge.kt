package com.obnevio.scannable

import android.app.Activity
import android.content.Intent
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.TextHelper
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.scannable.connector.IAppCameraConnector
import com.obnevio.scannable.share.ShareChannel
import scannable.access.ScannerActions
import scanner.api.ScannerApi
import scanner.user.ScannerUserManager

/**
 * Implements IAppCameraConnector for the camera screens by delegating to the app's account,
 * login, payment, binding and share helpers.
 */
class CameraConnectorBridge : IAppCameraConnector {

    override fun isLoggedIn(): Boolean {
        return ServiceLocator.accountManager().hasActiveAccount()
    }

    override fun user(): ScannerUser? {
        return ScannerUserManager.getInstance().getScannerUser()
    }

    override fun signIn(activity: Activity, source: String) {
        AppHelper.launchLoginOrToast(activity, source)
    }

    override fun upgrade(activity: Activity, offerCode: String) {
        ScannerActions.openPaymentWithOffer(activity, offerCode)
    }

    /**
     * Called from the upgrade dialogs; source is the offer code the payment screen tracks.
     */
    override fun launch(activity: Activity, source: String) {
        ScannerActions.openPaymentWithOffer(activity, source)
    }

    override fun startScan(activity: Activity?, source: String?) {
        // Without an activity the camera is started from the application, in a new task.
        val context = activity ?: Evernote.getAppContext()
        val intent = Intent(context, MagicCameraActivity::class.java)
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * An account with no mobile number on file has to be checked with the server before sharing.
     */
    override fun needsMobileBinding(): Boolean {
        return TextHelper.isEmpty(ServiceLocator.accountManager().activeOrDefault.accountInfo.userMobile)
    }

    override fun checkBindMobile(callback: BindingMobileCallback) {
        ScannerActions.verifyMobileBinding(callback)
    }

    override fun isChannelHidden(): Boolean {
        return ScannerActions.isHuaweiChannel
    }

    /**
     * All files go into one note, in the given order. The note saver posts the save-finished or
     * save-failed broadcast that closes the caller's progress dialog.
     */
    override fun saveNote(paths: List<String>) {
        val models: ArrayList<ExportModel> = arrayListOf()
        for (path in paths) {
            models.add(OcrImage().apply { filePath = path })
        }
        ScannerApi.ScannerApiHolder.get().saveNote(models, "", "", false, false)
    }

    override fun shareFiles(activity: Activity?, channel: ShareChannel, paths: List<String>, fileType: FileType) {
        ScannerActions.shareFiles(activity, channel, ArrayList(paths), fileType)
    }

    override fun shareImageToWechat(activity: Activity, path: String) {
        ScannerActions.shareFiles(activity, ShareChannel.WECHAT, arrayListOf(path), FileType.IMAGE)
    }
}
