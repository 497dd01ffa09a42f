package com.evernote.android.ce.binding

import android.os.Parcelable

/**
 * An element of a form dialog the editor asks for. The "type" tag selects the subtype
 * (see FormDialogElementJsonAdapter).
 */
sealed class FormDialogElement(open val type: String) : Parcelable {

    /**
     * Place of the element in the form: texts that explain come first, then the inputs, and
     * warnings last.
     */
    val sortOrder: Int
        get() = when (this) {
            is FormDialogElementInfoText -> 0
            is FormDialogElementTextInput -> 1
            is FormDialogElementRadioInput -> 2
            is FormDialogElementWarningText -> 3
        }
}
