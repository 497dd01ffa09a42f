package kotlinx.android.synthetic.main.fragment_template_gallery

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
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

val Activity.template_gallery_toolbar: Toolbar?
    get() = findViewById<Toolbar>(R.id.template_gallery_toolbar)

val Fragment.template_gallery_toolbar: Toolbar?
    get() = view?.findViewById<Toolbar>(R.id.template_gallery_toolbar)

val Dialog.template_gallery_toolbar: Toolbar?
    get() = findViewById<Toolbar>(R.id.template_gallery_toolbar)
