/*
 * Routes tracking calls to the ScannerApi instance taken from ScannerRegistry once, when the
 * object is first used. Plain events go through startSession, while events carrying an extras map
 * go through reportEvent. The name helpers turn PreviewInfo.scanFileType into the labels and page
 * names those events use.
 */
package com.obnevio.scannable

import app.scanner.ScannerApi
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType

object TrackingHelper {
    private val tracker: ScannerApi = ScannerApi.ScannerRegistry.getScanner()


    @JvmStatic
    fun trackEvent(category: String, action: String, label: String?) {
        tracker.startSession(category, action, label)
    }
    /**
     * Wraps page and eventType into the extras map under the keys page and event_type.
     */
    fun trackPageEvent(category: String, action: String, label: String?, page: String,eventType: String) {
        trackEventWithExtra(category, action, label, mapOf("page" to page,"event_type" to eventType))
    }

    fun trackEventWithExtra(category: String, action: String, label: String?, extra: Map<String, String>){
        tracker.reportEvent(category,action,label,extra)
    }

    /**
     * Events with parameters go through reportEvent, like trackEventWithExtra.
     */
    fun trackEventWithParams(category: String, action: String, label: String?, params: Map<String, String>) {
        trackEventWithExtra(category, action, label, params)
    }

    /**
     * The label of the camera home events: the name of the current scan type.
     */
    fun getTrackLabel(): String = getScanFileTypeName()
    /**
     * Only the five listed types get their own page name. Certificate, PDF and ID-photo modes fall
     * to doc_camera, unlike in getScanFileTypeName.
     */
    fun getCameraPageName(): String {
        return when (PreviewInfo.scanFileType) {
            ScanFileType.OCR_EXTRACT -> "ocr_camera"
            ScanFileType.IMAGE_PUZZLE -> "collage_camera"
            ScanFileType.TABLE_OCR -> "table_camera"
            ScanFileType.TRANSLATE_OCR -> "translate_camera"
            ScanFileType.ERASE_WRITE -> "remove_writing_camera"
            else -> "doc_camera"
        }
    }
    fun getScanFileTypeName():String{
        return when (PreviewInfo.scanFileType) {
            ScanFileType.CERTIFICATE -> "certi_camera"
            ScanFileType.PDF_CONVERT -> "pdf_format_conv"
            ScanFileType.OCR_EXTRACT -> "ocr_camera"
            ScanFileType.IMAGE_PUZZLE -> "collage_camera"
            ScanFileType.ID_PHOTO ->  "id_photo_camera"
            ScanFileType.PDF_AI -> "pdf_format_conv_ai"
            ScanFileType.TABLE_OCR -> "table_camera"
            ScanFileType.TRANSLATE_OCR -> "translate_camera"
            ScanFileType.ERASE_WRITE -> "remove_writing_camera"
            else -> "doc_camera"
        }
    }
}
