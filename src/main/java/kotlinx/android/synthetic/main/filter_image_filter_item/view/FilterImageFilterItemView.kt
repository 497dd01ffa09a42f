package kotlinx.android.synthetic.main.filter_image_filter_item.view

import android.view.View
import com.evernote.R
import android.widget.CheckedTextView

/**
 * The views of layout filter_image_filter_item, looked up by id under a view that holds it.
 */
val View.tv_title_filter: CheckedTextView
    get() = findViewById<CheckedTextView>(R.id.tv_title_filter) as CheckedTextView
