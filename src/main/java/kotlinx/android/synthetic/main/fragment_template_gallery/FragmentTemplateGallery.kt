package kotlinx.android.synthetic.main.fragment_template_gallery

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.evernote.R

/**
 * The views of layout fragment_template_gallery, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.templates_web_view_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.templates_web_view_container) as FrameLayout

val Fragment.templates_web_view_container: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.templates_web_view_container) as FrameLayout

val Dialog.templates_web_view_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.templates_web_view_container) as FrameLayout
