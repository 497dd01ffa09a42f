/*
 * Inflates a fixed footer layout into this LinearLayout from every constructor, so instances
 * created in code and from XML hold the same children. It adds no state or behavior of its own.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obnevio.scannable.R
import org.jetbrains.anko.AnkoLogger

class NoteListFooterView : LinearLayout, AnkoLogger {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_note_list_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_note_list_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_note_list_footer, this, true)
    }
}
