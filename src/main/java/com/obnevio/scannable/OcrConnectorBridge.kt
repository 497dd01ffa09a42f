package com.obnevio.scannable

import com.evernote.client.tracker.Tracker
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.connector.IAppOcrConnector
import scanner.api.ScannerApi
import scanner.user.ScannerUserManager

/**
 * Implements IAppOcrConnector for the text-recognition screens: the scanner user, saving the
 * results as a note, and tracking.
 */
class OcrConnectorBridge : IAppOcrConnector {

    override fun requestScannerUser(): ScannerUser? {
        return ScannerUserManager.getInstance().getScannerUser()
    }

    override fun saveNote(ocrImages: List<OcrImage>, title: String, textOnly: Boolean) {
        // With textOnly the images are not attached; the note holds their recognised text.
        ScannerApi.ScannerApiHolder.get().saveNote(ArrayList(ocrImages), title, "", textOnly, false)
    }

    override fun trackEvent(category: String, action: String, label: String?, value: String?) {
        // A value that is not a number is sent as 0, like an event without a value.
        Tracker.trackEvent(category, action, label, value?.toLongOrNull() ?: 0L)
    }
}
