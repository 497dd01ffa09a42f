/*
 * Decides whether OCR may run on a batch of images, based on the current scanner user's level and
 * remaining quota. It then shows a paywall or limit dialog, or starts recognition through
 * OcrRecognizer. While recognition runs, a progress dialog shows "done/total", and a cancel prompt
 * can stop the recognizer. For batches, the guids of pending images act as a countdown: each
 * callback removes one guid, and once the list is empty the dialogs close and extractResult
 * receives the original image list. Single images take a simpler path that reports the one result
 * directly.
 */
package com.evernote.android.multishotcamera.magic.extract

import android.app.Activity
import android.app.AlertDialog
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.towrod.dialog.ExtractingDialog
import com.evernote.android.multishotcamera.magic.util.OcrTrackUtil
import com.evernote.util.ToastUtils
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scannable.TrackingHelper
import paywall.FreeTrialDialog
import paywall.InsufficientDialog
import paywall.UpgradeDialog
import scannable.access.ScannerActions
import scanner.api.ScannerApi
import scanner.user.ScannerUserManager
import app.launcher.OcrLimitDialogs
import app.launcher.OcrRecognizer
import callback.IndexedCallback

/**
 * Holds the activity that every dialog is built on, plus a flag that picks the upgrade dialog type
 * and offer label when a recognition error meets an exhausted quota.
 */
class OcrExtractHandler constructor(private val activity: Activity, private val isMainOcrEnter: Boolean) {

    /**
     * Set by showExtractingDialog and reset to null by hideExtractingDialog, so null means no
     * extraction progress is on screen.
     */
    private var extractingDialog: ExtractingDialog? = null
    /**
     * Shown when the user taps cancel on the progress dialog; the reference is kept after
     * dismissal and replaced each time the prompt is shown again.
     */
    private var cancelDialog: CommonDialog? = null

    /**
     * Handles one successful recognition in a batch. It removes the image's guid from the pending
     * list, refreshes the progress text, and once nothing is pending closes both dialogs and
     * passes the whole recognizeList to extractResult. A guid already removed is ignored, so it
     * does not count twice.
     */
    internal fun handleOcrResult(ocrImage: OcrImage,
                                 guids: ArrayList<String>,
                                 recognizeList: ArrayList<OcrImage>,
                                 extractResult: (ArrayList<OcrImage>) -> Unit) {

        if (guids.contains(ocrImage.guid)) {
            guids.remove(ocrImage.guid)
        }
        if (extractingDialog != null && extractingDialog!!.isShowing) {
            // The completed count is the total minus the pending count; with 5 images and 3 guids
            // left this shows "2/5".
            val progressText = (recognizeList.size - guids.size).toString() + "/" + recognizeList.size
            extractingDialog?.setProgressText(progressText)
        }
        // Only the callback that empties the pending list delivers the result, so extractResult
        // runs once per batch on this path.
        if (guids.isEmpty()) {
            hideExtractingDialog()
            hideCancelDialog()
            extractResult(recognizeList)
        }
    }

    /**
     * 隐藏取消提示dialog
     */
    internal fun hideCancelDialog() {
        // Dismisses only when the prompt is visible; the reference stays set.
        if (cancelDialog != null && cancelDialog!!.isShowing) {
            cancelDialog!!.dismiss()
        }
    }

    /**
     * 隐藏正在识别dialog
     */
    internal fun hideExtractingDialog() {
        // Clearing the reference makes later progress updates in handleOcrResult skip the dialog.
        if (extractingDialog != null) {
            extractingDialog!!.dismiss()
            extractingDialog = null
        }
    }

    /**
     * 超过OCR限额
     */
    internal fun ocrLeftOutLimit(errorCode: Int) {
        val scannerUser = ScannerApi.ScannerApiHolder.get().getScannerUser()
        // Quota dialogs appear only when the user is known and has exactly zero OCR uses left; any
        // other state, including a null user, goes to OcrLimitDialogs with the raw error code.
        if (scannerUser != null && scannerUser.ocrLeft == 0) {
            // Advanced-level users get a plain notice; other levels get an upgrade offer whose
            // type and payment label depend on isMainOcrEnter.
            if (scannerUser.level == ScannerUserLevel.ADVANCED.level) {
                val errStr = activity.getString(R.string.ocr_no_left_advanced_level)
                AlertDialog.Builder(activity).setCancelable(true).setTitle(R.string.ocr_tip).setMessage(errStr)
                    .setPositiveButton(R.string.ocr_confirm_btn) { dialog, _ -> dialog.dismiss() }.create().show()
            } else {
                val pickerDialog = UpgradeDialog(activity, if (isMainOcrEnter) UpgradeDialog.UpgradeType.OCR else UpgradeDialog.UpgradeType.OCR_OCR_QUOTA_INSUFFICIENT,
                    object : UpgradeDialog.UpgradeListener {
                        override fun upgrade() {
                            ScannerActions.openPaymentWithOffer(activity, OcrTrackUtil.getQuotaInsufficientLabel(isMainOcrEnter()))
                        }
                    })
                pickerDialog.show()
            }
        } else {
            OcrLimitDialogs.handleOcrError(activity, errorCode)
        }
    }

    /**
     * Sends the whole batch to OcrRecognizer and receives one callback per image. With
     * skipErrorCodeCheck set, every non-null result counts as a success whatever its error code.
     */
    private fun requestForOcr(code: Int,
                              guids: ArrayList<String>,
                              recognizeList: ArrayList<OcrImage>,
                              skipErrorCodeCheck: Boolean,
                              extractResult: (ArrayList<OcrImage>) -> Unit) {
        // Captured by the callback and shared across all its calls; it records whether any image
        // in the batch came back successful.
        var succeeded = false
        OcrRecognizer.recognize(code, recognizeList, object : IndexedCallback<OcrImage> {
            override fun <T> onCallback(errorCode: Int, data: T?, index: Int) {
                // A callback without an image returns at once, without touching guids or the
                // dialogs.
                val ocrImage = data as OcrImage? ?: return
                if (skipErrorCodeCheck || errorCode == 0) {
                    succeeded = true
                    handleOcrResult(ocrImage, guids, recognizeList, extractResult)
                } else {
                    ArrayList<OcrImage>().apply {
                        add(ocrImage)
                    }
                    // Each failed image calls ocrLeftOutLimit, so a batch with several failures
                    // can open several dialogs.
                    ocrLeftOutLimit(errorCode)
                    // The failed image is still dropped from guids so the pending count can reach
                    // zero and the dialogs close. extractResult is called on this path only when
                    // at least one image succeeded.
                    if (guids.contains(ocrImage.guid)) {
                        guids.remove(ocrImage.guid)
                    }
                    if (guids.isEmpty()) {
                        hideExtractingDialog()
                        hideCancelDialog()
                        if (succeeded) {
                            extractResult(recognizeList)
                        }
                    }
                }
            }
        })
    }

    /**
     * 显示识别中的取消提醒dialog
     * */
    private fun showCancelExtractDialog() {
        val title = activity.resources.getString(R.string.amsc_extract_cancel_title)
        val content = activity.resources.getString(R.string.amsc_extract_cancel_content)
        val contentLeft = activity.resources.getString(R.string.amsc_extract_cancel_cancel_text)
        val contentRight = activity.resources.getString(R.string.amsc_extract_cancel_confirm_text)
        // Declining only records a tracking event; confirming records one, dismisses the progress
        // dialog and calls OcrRecognizer.dispose.
        cancelDialog = CommonDialog(activity, title, content,
            cancelText = contentLeft,
            confirmText = contentRight,
            cancelTextColor = R.color.accent_green_dark,
            confirmTextColor = R.color.msg_error_pressed_light,
            cancelAction = {
                TrackingHelper.trackEvent("ocr_loading", "click_no", "")
            },
            confirmAction = {
                TrackingHelper.trackEvent("ocr_loading", "click_yes", "")
                extractingDialog?.dismiss()
                OcrRecognizer.dispose()
            })
        cancelDialog?.show()
    }

    /**
     * Shown to non-free users whose remaining quota is zero or less, before any recognition
     * starts.
     */
    private fun showExceedLimitDialog() {
        val errStr = activity.getString(R.string.ocr_no_left_advanced_level)
        AlertDialog.Builder(activity).setCancelable(true).setTitle(R.string.ocr_tip).setMessage(errStr)
                .setPositiveButton(R.string.ocr_confirm_btn) { dialog, _ -> dialog.dismiss() }.create().show()
    }

    /**
     * Builds a new progress dialog each time, replacing any earlier reference; its cancel action
     * records a tracking event and opens the cancel confirmation.
     */
    private fun showExtractingDialog() {
        extractingDialog = ExtractingDialog(activity, object : ExtractingDialog.OnCancelListener{
            override fun cancelExtracting() {
                trackLoadingCancel()
                showCancelExtractDialog()
            }
        })
        extractingDialog?.show()
    }

    /**
     * Offered to free users whose quota covers the whole batch. Continuing opens the progress
     * dialog and starts recognition; upgrading opens payment with the free-trial label, which is
     * also handed to the dialog.
     */
    private fun showFreeTrialDialog(images: ArrayList<OcrImage>,
                                    isMainEntry: Boolean,
                                    skipErrorCodeCheck: Boolean,
                                    extractResult: (ArrayList<OcrImage>) -> Unit) {
        val freeTrialOfferCode = OcrTrackUtil.getQuotaFreeTrialLabel(isMainEntry)
        FreeTrialDialog(activity,
                object : FreeTrialDialog.FreeTrialListener {
                    override fun useContinue() {
                        showExtractingDialog()
                        // images is non-empty here because checkAndStartExtract returns early on
                        // an empty list, so images[0] exists.
                        if (images.size <= 1) {
                            startExtractSingle(images[0], skipErrorCodeCheck, extractResult)
                        } else {
                            startExtract(images, skipErrorCodeCheck, extractResult)
                        }
                    }

                    override fun upgrade() {
                        ScannerActions.openPaymentWithOffer(activity, freeTrialOfferCode)
                    }
                }, freeTrialOfferCode).show()
    }

    /**
     * Shown to free users who have some quota left but fewer uses than images; its cancel action
     * does nothing.
     */
    private fun showInsufficientDialog(isMainOcrEnter: Boolean) {
        val offerCode = OcrTrackUtil.getQuotaInsufficientLabel(isMainOcrEnter)
        InsufficientDialog(activity,
                object : InsufficientDialog.Listener {
                    override fun upgrade() {
                        ScannerActions.openPaymentWithOffer(activity, offerCode)
                    }

                    override fun cancel() {

                    }
                }, offerCode).show()
    }

    /**
     * Shown to free users with no quota; the dialog type follows the argument, not the handler's
     * own flag.
     */
    private fun showUpgradeDialog(isMainOcrEnter: Boolean) {
        val updateOfferCode = OcrTrackUtil.getQuotaInsufficientLabel(isMainOcrEnter)
        val pickerDialog = UpgradeDialog(activity, if (isMainOcrEnter) UpgradeDialog.UpgradeType.OCR else UpgradeDialog.UpgradeType.OCR_OCR_QUOTA_INSUFFICIENT,
            object : UpgradeDialog.UpgradeListener {
                override fun upgrade() {
                    ScannerActions.openPaymentWithOffer(activity, updateOfferCode)
                }
            })
        pickerDialog.show()
    }

    /**
     * Builds the pending guid list with one entry per image, in image order, and hands both lists
     * to requestForOcr, where the guid countdown decides completion.
     */
    private fun startExtract(images: ArrayList<OcrImage>,
                             skipErrorCodeCheck: Boolean,
                             extractResult: (ArrayList<OcrImage>) -> Unit) {

        val guids = ArrayList<String>(images.size).apply {
            images.forEach {
                add(it.guid)
            }
        }

        requestForOcr(0, guids, images, skipErrorCodeCheck, extractResult)
    }

    private fun trackLoadingCancel() {
        TrackingHelper.trackEvent("ocr_loading", "click_cancel", "")
    }

    /**
     * Entry point, which returns silently on an empty list. A missing user counts as a free user
     * with zero uses left, so it gets the upgrade dialog. For example, a free user with 3 uses
     * left and 5 images sees the insufficient dialog, and with 5 or more left sees the free-trial
     * dialog.
     */
    fun checkAndStartExtract(images: ArrayList<OcrImage>,
                             isMainOcrEnter: Boolean,
                             skipErrorCodeCheck: Boolean,
                             extractResult: (ArrayList<OcrImage>) -> Unit) {

        if (images.isEmpty()) {
            return
        }

        val scannerUser = ScannerUserManager.getInstance().getScannerUser()
        val userLevel = scannerUser?.level ?: ScannerUserLevel.FREE.level
        val ocrLeftCount = scannerUser?.ocrLeft ?: 0

        // free user
        if (userLevel == ScannerUserLevel.FREE.level) {
            if (ocrLeftCount <= 0) {
                showUpgradeDialog(isMainOcrEnter)
                return
            }
            if (ocrLeftCount < images.size) {
                showInsufficientDialog(isMainOcrEnter)
                return
            }
            showFreeTrialDialog(images, isMainOcrEnter, skipErrorCodeCheck, extractResult)
            return
        } else {
            // Non-free users skip the free-trial step: zero or less shows a notice, too few shows
            // a toast, and otherwise extraction starts at once.
            if (ocrLeftCount <= 0) {
                showExceedLimitDialog()
                return
            }
            if (ocrLeftCount < images.size) {
                ToastUtils.showLong(R.string.ocr_dialog_biz_insufficient_message)
                return
            }
            showExtractingDialog()
            // Seeds the counter, e.g. "0/4" for four images, before the first callback updates it.
            extractingDialog?.setProgressText("0/" + images.size)
            // A single image uses the one-shot path, which does not track guids.
            if (images.size <= 1) {
                startExtractSingle(images[0], skipErrorCodeCheck, extractResult)
            } else {
                startExtract(images, skipErrorCodeCheck, extractResult)
            }
        }
    }

    /**
     * Exposes the constructor flag; ocrLeftOutLimit reads it through this method to pick the
     * upgrade label.
     */
    fun isMainOcrEnter(): Boolean {
        return isMainOcrEnter
    }

    /**
     * Recognizes one image and hides the progress dialog on every callback before checking the
     * result. On success it also closes the cancel prompt and gives extractResult a one-element
     * list. On error only the limit handling runs and extractResult is not called.
     */
    fun startExtractSingle(ocrImage: OcrImage,
                           skipErrorCodeCheck: Boolean,
                           extractResult: (ArrayList<OcrImage>) -> Unit) {
        OcrRecognizer.recognize(0, ArrayList<OcrImage>().apply {
            add(ocrImage)
        }, object : IndexedCallback<OcrImage> {
            override fun <T> onCallback(errorCode: Int, data: T?, index: Int) {
                hideExtractingDialog()
                val ocrResult = data as OcrImage? ?: return
                // As in the batch path, skipErrorCodeCheck makes any non-null result a success.
                if (!skipErrorCodeCheck && errorCode != 0) {
                    ArrayList<OcrImage>().apply {
                        add(ocrResult)
                    }
                    ocrLeftOutLimit(errorCode)
                } else {
                    val resultList = ArrayList<OcrImage>()
                    resultList.add(ocrResult)
                    hideCancelDialog()
                    extractResult(resultList)
                }
            }
        })
    }
}
