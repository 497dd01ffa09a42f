package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view that represents a form dialog element.
 */
sealed class FormElement(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr)
