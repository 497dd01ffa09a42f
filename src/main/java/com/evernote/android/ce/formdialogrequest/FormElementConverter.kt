/*
 * Turns form element descriptions into views and appends them to a parent in ascending sortOrder.
 * Every element except the first gets a top margin for vertical spacing. Only text inputs and
 * warning texts produce views; any other element type is skipped without error.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElement
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement

object FormElementConverter {

    fun addElements(context: Context, elements: Array<FormDialogElement>, parentView: ViewGroup) {
        // sortBy sorts the array in place, so the caller's array is reordered as well; elements
        // with equal sortOrder keep their relative order.
        elements.sortBy { it.sortOrder }
        elements.forEachIndexed { index, formDialogElement ->
            createElementView(context, formDialogElement) { view ->
                parentView.addView(view)
                // The margin is set after addView, so it changes the layout params the parent has
                // already attached to the view.
                if (index != 0) {
                    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing),
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * The callback runs only for supported types, and only after the view has been bound to its
     * element.
     */
    private fun createElementView(context: Context, element: FormDialogElement, onElementCreated: (FormElement) -> Unit) {
        when (element) {
            is FormDialogElementTextInput -> FormDialogTextInput(context).apply {
                bind(element)
                onElementCreated(this)
            }
            is FormDialogElementWarningText -> FormDialogWarningText(context).apply {
                showWarning(element)
                onElementCreated(this)
            }
            else -> {}
        }
    }

}
