/*
 * Shows one text field of a form dialog in a FrameLayout inflated from a layout resource and
 * filled by bind from a FormDialogElementTextInput. Callers read the value through inputText or
 * watch edits through observeTextChanges. bind must run before id is read, since id is lateinit
 * and reading it unset throws.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable

internal class FormDialogTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FormElement(context, attrs, defStyleAttr) {

    lateinit var id: String
    private var required: Boolean = false

    init {
        inflate(context, R.layout.ce_form_dialog_text_input, this)
    }

    /**
     * Reads the edit text afresh on each access, and null text becomes an empty string.
     */
    val inputText get() = findViewById<TextInputEditText>(R.id.text_input_edit_text).text?.toString().orEmpty()

    fun bind(textInput: FormDialogElementTextInput) {
        id = textInput.id
        required = textInput.isRequired
        findViewById<TextInputLayout>(R.id.text_input_layout).hint = textInput.label
        findViewById<TextInputEditText>(R.id.text_input_edit_text).apply {
            // The label serves as the hint of both the outer layout and the edit text.
            hint = textInput.label
            setText(textInput.initialValue)
        }
    }

    // Emits the edit text's content on every change
    fun observeTextChanges(): Observable<CharSequence> = findViewById<TextInputEditText>(R.id.text_input_edit_text).textChanges()
}
