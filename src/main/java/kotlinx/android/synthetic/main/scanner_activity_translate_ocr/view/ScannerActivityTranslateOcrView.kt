package kotlinx.android.synthetic.main.scanner_activity_translate_ocr.view

import android.view.View
import com.evernote.R
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.android.multishotcamera.magic.translateocr.TranslateLanguageView

/**
 * The views of layout scanner_activity_translate_ocr, looked up by id under a view that holds it.
 */
val View.et_origin_text: EditText
    get() = findViewById<EditText>(R.id.et_origin_text) as EditText

val View.scroll_view_translate: ScrollView
    get() = findViewById<ScrollView>(R.id.scroll_view_translate) as ScrollView

val View.translate_menu: TranslateLanguageView
    get() = findViewById<TranslateLanguageView>(R.id.translate_menu) as TranslateLanguageView

val View.tv_translate_content: TextView
    get() = findViewById<TextView>(R.id.tv_translate_content) as TextView

val View.tv_translate_origin_num: TextView
    get() = findViewById<TextView>(R.id.tv_translate_origin_num) as TextView

val View.amsc_copy_text: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.amsc_copy_text) as AppCompatTextView

val View.amsc_translate_again: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_again) as TextView

val View.amsc_translate_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_translate_back_img) as ImageView

val View.amsc_translate_export: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_export) as TextView

val View.tv_translate_finish: TextView
    get() = findViewById<TextView>(R.id.tv_translate_finish) as TextView
