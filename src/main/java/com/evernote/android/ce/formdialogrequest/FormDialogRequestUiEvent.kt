/*
 * Inputs the activity feeds to the view model: a text edit keyed by element id, and a submit tap.
 */
package com.evernote.android.ce.formdialogrequest

internal sealed class FormDialogRequestUiEvent {
    data class TextChanged(val id: String, val text: String) : FormDialogRequestUiEvent()
    object Submit : FormDialogRequestUiEvent()
}
