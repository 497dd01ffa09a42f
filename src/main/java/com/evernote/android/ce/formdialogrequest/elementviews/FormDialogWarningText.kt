/*
 * Shows one warning message in a form dialog. The init block inflates the layout into this
 * FrameLayout before showWarning can look up its TextView.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElementWarningText

internal class FormDialogWarningText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FormElement(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.ce_form_dialog_warning_text, this)
    }

    fun showWarning(warningText: FormDialogElementWarningText) {
        // Each call replaces the shown text with the element's content.
        findViewById<TextView>(R.id.ce_warning_text_field).text = warningText.content
    }
}
