package kotlinx.android.synthetic.main.fragment_table_ocr_image_preview.view

import android.view.View
import com.evernote.R
import android.widget.ImageView

/**
 * The views of layout fragment_table_ocr_image_preview, looked up by id under a view that holds it.
 */
val View.iv_form_preview: ImageView
    get() = findViewById<ImageView>(R.id.iv_form_preview) as ImageView
