package com.evernote.android.ce.binding

import android.os.Parcelable

/**
 * An element of a form dialog the editor asks for. The "type" tag selects the subtype
 * (see FormDialogElementJsonAdapter).
 */
sealed class FormDialogElement(open val type: String) : Parcelable
