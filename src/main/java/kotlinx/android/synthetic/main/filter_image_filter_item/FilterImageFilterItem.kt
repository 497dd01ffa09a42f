package kotlinx.android.synthetic.main.filter_image_filter_item

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.CheckedTextView

/**
 * The views of layout filter_image_filter_item, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.tv_title_filter: CheckedTextView
    get() = findViewById<CheckedTextView>(R.id.tv_title_filter) as CheckedTextView

val Fragment.tv_title_filter: CheckedTextView
    get() = view?.findViewById<CheckedTextView>(R.id.tv_title_filter) as CheckedTextView

val Dialog.tv_title_filter: CheckedTextView
    get() = findViewById<CheckedTextView>(R.id.tv_title_filter) as CheckedTextView
