/*
 * Stores the request and the response as parcelable extras under fixed keys. createIntent writes
 * the request and the Args module reads it back, while saveResult writes the response. Each getter
 * returns null when its extra is missing.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse

private const val EXTRA_FORM_DIALOG_REQUEST = "EXTRA_FORM_DIALOG_REQUEST"
private const val EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE"

internal fun Intent.putFormDialogRequest(value: FormDialogRequest?) {
    putExtra(EXTRA_FORM_DIALOG_REQUEST, value)
}

internal fun Intent.getFormDialogRequest() = getParcelableExtra<FormDialogRequest>(EXTRA_FORM_DIALOG_REQUEST)

internal fun Intent.putFormDialogResponse(value: FormDialogResponse?) {
    putExtra(EXTRA_FORM_DIALOG_RESPONSE, value)
}

internal fun Intent.getFormDialogResponse() = getParcelableExtra<FormDialogResponse>(EXTRA_FORM_DIALOG_RESPONSE)
