/*
 * Implements the ScannerApi contract for the scanner module by delegating each call to the host
 * app's account, tracking, login, privacy and navigation helpers. Most methods are one-line
 * forwards. The main logic is launchScanner, which decides from PreviewInfo's current scan type
 * and the calling activity whether to save the finished scan into the recent list. Each saving
 * path calls openSettings only from the save callback's onSuccess, so the user is moved back to
 * MagicCameraActivity after the save succeeds. The non-saving paths navigate at once.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.scanner.ScannerApi
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity
import com.evernote.android.multishotcamera.magic.MagicShareActivity
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.login.LoginHelper
import com.obnevio.ocr.pre.PreOcrActivity
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.scannable.sync.CloudSyncService
import dialog.DialogChain
import app.logging.LogForest
import scannable.access.ScannerActions
import scanner.user.ScannerUserManager

class MagicCameraBridge : ScannerApi {

    override fun getCurrentUser(): ScannerUser =
        ScannerUserManager.getInstance().getScannerUser() ?: ScannerUser()

    override fun startSession(category: String, action: String, context: String?) {
        // A null context is sent to the tracker as a single space rather than null.
        Tracker.trackEvent(category, action, context ?: " ")
    }

    override fun clearSession() {
        DialogChain.handleNextDialog()
    }

    override fun release() {
        CloudSyncService.stopSync()
    }

    override fun reportEvent(
        category: String,
        action: String,
        value: String?,
        extra: Map<String, String>
    ) {
        // As in startSession, a null value is sent as a single space. The extras map is passed
        // through untouched, with null in the fourth argument.
        Tracker.trackEventWithExtras(category, action, value ?: " ", null, extra)
    }

    override fun uploadImages(
        activity: Activity,
        ocrImages: List<OcrImage>,
        isBatch: Boolean
    ) {
        // Callers must pass an ArrayList at runtime, because any other List implementation makes
        // this cast throw ClassCastException.
        PreOcrActivity.start(activity, isBatch, ocrImages as ArrayList<OcrImage>, true)
    }

    override fun isReady(): Boolean {
        return ServiceLocator.accountManager().hasActiveAccount()
    }

    override fun getStatus(): Int {
        return ServiceLocator.accountManager().activeOrDefault.getAccountInfo().userId
    }

    override fun isLoggedIn(): Boolean {
        return PrivacyPolicy.needsDialog()
    }

    override fun cancelScan() {
        // Resets the stored names for common, certificate, OCR-extract and puzzle documents so the
        // next capture does not reuse them.
        PreviewInfo.updateCommonDocName(Evernote.getInstance(), "")
        PreviewInfo.updateCertificateDocName(Evernote.getInstance(), "")
        PreviewInfo.updateOcrExtractDocName(Evernote.getInstance(), "")
        PreviewInfo.updatePuzzleImageDocName(Evernote.getInstance(), "")
    }

    /**
     * Saving into the recent list is attempted only while the stored RECENT_SWITCH_STATE
     * preference is true, and it defaults to true when unset. When the preference is false,
     * nothing is saved and the user goes straight back to the camera.
     */
    override fun launchScanner(activity: Activity) {
        if (!MagicPref.getBoolean(activity, "RECENT_SWITCH_STATE", true)) {
            openSettings(activity)
            return
        }
        if (PreviewInfo.scanFileType == ScanFileType.ERASE_WRITE) {
            // Only the three export activities expose an image list. Any other caller yields null
            // here.
            val imageList = when (activity) {
                is MagicShareActivity -> activity.imageList
                is MagicPuzzleActivity -> activity.getImageList()
                is com.obnevio.scannable.annotate.ExportPdfActivity -> activity.getImageList()
                else -> null
            }?.toList()
            // A null or empty image list ends the method without saving or navigating, so the user
            // stays on the current screen.
            if (imageList.isNullOrEmpty()) {
                return
            }
            MagicPresenter.getInstance(activity.application).addEraseWriteToRecent(
                PreviewInfo.getEraseWriteDocName(activity.application),
                imageList,
                object : com.evernote.android.multishotcamera.AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        openSettings(activity)
                    }
                }
            )
            return
        }
        // A tool-page export can come from either MagicShareActivity or ExportPdfActivity, so both
        // are checked.
        var isFromToolPageExport = false
        if (activity is MagicShareActivity && activity.isFromToolPageExport) {
            isFromToolPageExport = true
        }
        if (activity is com.obnevio.scannable.annotate.ExportPdfActivity && activity.isFromToolPageExport()) {
            isFromToolPageExport = true
        }
        // A tool-page export takes this branch even when the capture is not a common capture. For
        // that reason, a tool-page export never reaches the certificate branch below.
        if (PreviewInfo.isCommonCapture() || isFromToolPageExport) {
            // common capture
            var name = PreviewInfo.getCommonDocName(activity.application)
            // The name follows the scan type. For example, OCR_EXTRACT uses the OCR-extract name
            // and keeps type OCR_EXTRACT unless the tool-page override below replaces both.
            if (PreviewInfo.scanFileType == ScanFileType.OCR_EXTRACT) {
                name = PreviewInfo.getOcrExtractDocName(activity.application)
            } else if (PreviewInfo.scanFileType == ScanFileType.IMAGE_PUZZLE) {
                name = PreviewInfo.getPuzzleImageDocName(activity.application)
            }
            var tempType: ScanFileType =
                PreviewInfo.scanFileType
            // This override replaces both the name and the type chosen above.
            if (isFromToolPageExport) {
                // 工具页导出，按普通文档存入最近
                tempType = ScanFileType.COMMON
                name = PreviewInfo.getCommonDocName(activity.application)
            }
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - addPreviewToRecent isFromToolPageExport :$isFromToolPageExport")
            }
            MagicPresenter.getInstance(activity.application).addPreviewToRecentForCommon(
                name,
                PreviewInfo.previewImageList,
                MagicShareTo.NOTE,
                object : com.evernote.android.multishotcamera.AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        openSettings(activity)
                    }
                },
                tempType
            )
        } else if (activity is MagicShareActivity && PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "CERTIFICATE AppCameraConnector addPreviewToRecentForCertificate")
            }
            // 证件照
            val list = activity.imageList?.toList() ?: return
            val name = PreviewInfo.getCertificateDocName(activity.application)
            MagicPresenter.getInstance(activity.application).addPreviewToRecentForCertificate(
                list,
                name,
                MagicShareTo.NOTE,
                object : com.evernote.android.multishotcamera.AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        openSettings(activity)
                    }
                }
            )
        } else if (activity is PdfAiChatActivity && PreviewInfo.scanFileType == ScanFileType.PDF_AI) {
            // For PDF AI chat, nothing is saved. The method only navigates back.
            openSettings(activity)
        } else {
            // back to magic camera
            if (activity is com.obnevio.scannable.annotate.ExportPdfActivity) {
                // 回到 magic camera 页，先清空缓存的文档
                MagicPresenter.getInstance(Evernote.getInstance()).cleanPreviewInfo()
            }
            openSettings(activity)
        }
    }

    override fun showLoginScreen(activity: Activity) {
        if (activity == null) return
        LoginHelper.openPhoneNumberManagement(activity)
    }

    override fun openDocument(activity: Activity, trackLabel: String?) {
        AppHelper.launchLoginOrToast(activity, trackLabel)
    }

    override fun openEditor(activity: Activity, path: String?) {
        ScannerActions.openPaymentWithOffer(activity, path)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MagicCameraActivity in the task and closes the
     * activities above it. The share and AI chat screens are also finished explicitly, and other
     * callers are left as they are.
     */
    override fun openSettings(activity: Activity) {
        activity.apply {
            val intent = Intent(this, MagicCameraActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            if (this is com.evernote.android.multishotcamera.magic.MagicShareActivity) {
                finish()
            } else if (this is com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity) {
                finish()
            }
        }
    }

}
