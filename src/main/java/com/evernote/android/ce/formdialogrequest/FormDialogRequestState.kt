/*
 * One state to render: the response to return, whether to finish, and whether submit is enabled.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogResponse

internal data class FormDialogRequestState(val response: FormDialogResponse?, var close: Boolean, var allowSubmit: Boolean)
