package com.obnevio.library.ocr.connector

import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser

/**
 * What the text-recognition screens ask of the app around them. The Application hands out the
 * instance through [Factory]; callers keep it in [OcrServiceProvider].
 */
interface IAppOcrConnector {

    /** The signed-in scanner user with the recognitions left, null when nobody is signed in. */
    fun requestScannerUser(): ScannerUser?

    /**
     * Saves the recognised images as a note titled [title]; with [textOnly] only their text goes
     * into the note.
     */
    fun saveNote(ocrImages: List<OcrImage>, title: String, textOnly: Boolean)

    fun trackEvent(category: String, action: String, label: String?, value: String?)

    /** Implemented by the Application. */
    interface Factory {
        val ocrConnector: IAppOcrConnector
    }

    /** The one connector, taken on first use from the Application's [Factory]. */
    object OcrServiceProvider {
        private var connector: IAppOcrConnector? = null

        @JvmStatic
        fun getOcrConnector(): IAppOcrConnector? = connector

        @JvmStatic
        fun setOcrConnector(ocrConnector: IAppOcrConnector?) {
            connector = ocrConnector
        }
    }
}
