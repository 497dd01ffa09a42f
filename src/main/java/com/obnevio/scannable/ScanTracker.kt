/*
 * Sends certificate-scan tracking events through TrackingHelper, deriving labels from the current
 * PreviewInfo.certificateType. Plain certi actions use an empty label and typed actions use the
 * certificate's short name. Scan-step actions add a side number for multi-sided documents.
 */
package com.obnevio.scannable

import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanStep

//region 追踪事件相关方法
object ScanTracker {
    
    fun trackCertiAction(action: String) {
        trackCertiEvent("certi", action, "")
    }
    /**
     * The label defaults to empty, matching the label trackCertiAction sends.
     */
    fun trackCertiEditAction(action: String, label: String = "") {
        trackCertiEvent("certi_edit", action, label)
    }

    private fun trackCertiEvent(category: String, action: String, label: String) {
        TrackingHelper.trackEvent(category, action, label)
    }

    /**
     * Each listed certificate type maps to a fixed label. Any other value throws
     * NoWhenBranchMatchedException, which propagates out of every tracking call that builds its
     * label here.
     */
    fun getCertificateTypeName(): String {
        return when (PreviewInfo.certificateType) {
            CertificateType.ID -> "ID"
            CertificateType.HOUSEHOLD -> "hukou"
            CertificateType.PASSPORT -> "passport"
            CertificateType.DIPLOMA -> "diploma"
            CertificateType.BANKCARD -> "bankcard"
            CertificateType.BUSINESS -> "business"
            CertificateType.DEED -> "deed"
            CertificateType.DRIVERS -> "driver"
            CertificateType.VEHICLE -> "vehicle"
            CertificateType.GENERAL -> "general"
            else -> throw NoWhenBranchMatchedException()
        }
    }
    
    fun trackCertiActionWithType(action: String) {
        TrackingHelper.trackEvent("certi", action, getCertificateTypeName())
    }

    fun trackCategoryAction(category: String, action: String) {
        TrackingHelper.trackEvent(category, action, getCertificateTypeName())
    }
    /**
     * ID, household, bank card, driver and vehicle labels append the step ordinal plus one, so ID
     * at ordinal 1 becomes ID_2. The other types ignore the step.
     */
    private fun getScanStepLabel(scanStep: ScanStep): String {
        return when (PreviewInfo.certificateType) {
            CertificateType.ID -> "ID_${scanStep.ordinal + 1}"
            CertificateType.HOUSEHOLD -> "hukou_${scanStep.ordinal + 1}"
            CertificateType.PASSPORT -> "passport"
            CertificateType.DIPLOMA -> "diploma"
            CertificateType.BANKCARD -> "bankcard_${scanStep.ordinal + 1}"
            CertificateType.BUSINESS -> "business"
            CertificateType.DEED -> "deed"
            CertificateType.DRIVERS -> "driver_${scanStep.ordinal + 1}"
            CertificateType.VEHICLE -> "vehicle_${scanStep.ordinal + 1}"
            CertificateType.GENERAL -> "general"
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun trackScanStepAction(category: String, action: String, scanStep: ScanStep) {
        TrackingHelper.trackEvent(category, action, getScanStepLabel(scanStep))
    }
}
//endregion
