package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import com.evernote.android.ce.event.FormDialogResponse

/**
 * Reads the result that the form dialog screen returns to its caller.
 */
object FormDialogRequestHelper {

    /**
     * Returns null for a null intent or one without a response.
     */
    @JvmStatic
    fun fromIntent(intent: Intent?): FormDialogResponse? = intent?.getFormDialogResponse()
}
