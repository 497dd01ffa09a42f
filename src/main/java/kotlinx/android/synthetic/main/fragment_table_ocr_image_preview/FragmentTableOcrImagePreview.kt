package kotlinx.android.synthetic.main.fragment_table_ocr_image_preview

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.ImageView

/**
 * The views of layout fragment_table_ocr_image_preview, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.iv_form_preview: ImageView
    get() = findViewById<ImageView>(R.id.iv_form_preview) as ImageView

val Fragment.iv_form_preview: ImageView
    get() = view?.findViewById<ImageView>(R.id.iv_form_preview) as ImageView

val Dialog.iv_form_preview: ImageView
    get() = findViewById<ImageView>(R.id.iv_form_preview) as ImageView
