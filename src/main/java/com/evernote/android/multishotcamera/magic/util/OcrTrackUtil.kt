/*
 * Maps whether OCR was entered from the main OCR entry to tracking category and label strings and
 * to an upgrade dialog type. Every string helper returns the plain name when the flag is false and
 * the same name with an extra "ocr_" prefix when true, for example "ocr_batch" versus
 * "ocr_ocr_batch".
 */
package com.evernote.android.multishotcamera.magic.util

import paywall.UpgradeDialog

object OcrTrackUtil {


    fun getOcrSingleResultCategory(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_single_result" else "ocr_single_result"
    }

    fun getOcrPreBatchCategory(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_batch" else "ocr_batch"
    }

    fun getOcrBatchResultCategory(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_batch_result" else "ocr_batch_result"
    }

    /**
     * The quota labels follow the same pattern: false gives "ocr_quota_freetrial" and true gives
     * "ocr_ocr_quota_freetrial".
     */
    fun getQuotaFreeTrialLabel(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_quota_freetrial" else "ocr_quota_freetrial"
    }

    fun getQuotaInsufficientLabel(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_quota_insufficient" else "ocr_quota_insufficient"
    }

    fun getOcrResultCategory(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_result" else "ocr_result"
    }


    fun getOcrPreSingleCategory(isMainOcrEnter: Boolean): String {
        return if (isMainOcrEnter) "ocr_ocr_single" else "ocr_single"
    }

    /**
     * Unlike the string helpers, false here selects the general OCR upgrade type rather than an
     * unprefixed form of the quota type.
     */
    fun getBatchOcrUpgradeDialogType(isMainOcrEnter: Boolean): UpgradeDialog.UpgradeType {
        return if (isMainOcrEnter) {
            UpgradeDialog.UpgradeType.OCR_OCR_QUOTA_INSUFFICIENT
        } else {
            UpgradeDialog.UpgradeType.OCR
        }
    }


}
