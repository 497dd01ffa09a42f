package kotlinx.android.synthetic.main.scanner_activity_translate_ocr

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.android.multishotcamera.magic.translateocr.TranslateLanguageView

/**
 * The views of layout scanner_activity_translate_ocr, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.et_origin_text: EditText
    get() = findViewById<EditText>(R.id.et_origin_text) as EditText

val Fragment.et_origin_text: EditText
    get() = view?.findViewById<EditText>(R.id.et_origin_text) as EditText

val Dialog.et_origin_text: EditText
    get() = findViewById<EditText>(R.id.et_origin_text) as EditText

val Activity.scroll_view_translate: ScrollView
    get() = findViewById<ScrollView>(R.id.scroll_view_translate) as ScrollView

val Fragment.scroll_view_translate: ScrollView
    get() = view?.findViewById<ScrollView>(R.id.scroll_view_translate) as ScrollView

val Dialog.scroll_view_translate: ScrollView
    get() = findViewById<ScrollView>(R.id.scroll_view_translate) as ScrollView

val Activity.translate_menu: TranslateLanguageView
    get() = findViewById<TranslateLanguageView>(R.id.translate_menu) as TranslateLanguageView

val Fragment.translate_menu: TranslateLanguageView
    get() = view?.findViewById<TranslateLanguageView>(R.id.translate_menu) as TranslateLanguageView

val Dialog.translate_menu: TranslateLanguageView
    get() = findViewById<TranslateLanguageView>(R.id.translate_menu) as TranslateLanguageView

val Activity.tv_translate_content: TextView
    get() = findViewById<TextView>(R.id.tv_translate_content) as TextView

val Fragment.tv_translate_content: TextView
    get() = view?.findViewById<TextView>(R.id.tv_translate_content) as TextView

val Dialog.tv_translate_content: TextView
    get() = findViewById<TextView>(R.id.tv_translate_content) as TextView

val Activity.tv_translate_origin_num: TextView
    get() = findViewById<TextView>(R.id.tv_translate_origin_num) as TextView

val Fragment.tv_translate_origin_num: TextView
    get() = view?.findViewById<TextView>(R.id.tv_translate_origin_num) as TextView

val Dialog.tv_translate_origin_num: TextView
    get() = findViewById<TextView>(R.id.tv_translate_origin_num) as TextView

val Activity.amsc_copy_text: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.amsc_copy_text) as AppCompatTextView

val Fragment.amsc_copy_text: AppCompatTextView
    get() = view?.findViewById<AppCompatTextView>(R.id.amsc_copy_text) as AppCompatTextView

val Dialog.amsc_copy_text: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.amsc_copy_text) as AppCompatTextView

val Activity.amsc_translate_again: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_again) as TextView

val Fragment.amsc_translate_again: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_translate_again) as TextView

val Dialog.amsc_translate_again: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_again) as TextView

val Activity.amsc_translate_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_translate_back_img) as ImageView

val Fragment.amsc_translate_back_img: ImageView
    get() = view?.findViewById<ImageView>(R.id.amsc_translate_back_img) as ImageView

val Dialog.amsc_translate_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_translate_back_img) as ImageView

val Activity.amsc_translate_export: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_export) as TextView

val Fragment.amsc_translate_export: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_translate_export) as TextView

val Dialog.amsc_translate_export: TextView
    get() = findViewById<TextView>(R.id.amsc_translate_export) as TextView

val Activity.tv_translate_finish: TextView
    get() = findViewById<TextView>(R.id.tv_translate_finish) as TextView

val Fragment.tv_translate_finish: TextView
    get() = view?.findViewById<TextView>(R.id.tv_translate_finish) as TextView

val Dialog.tv_translate_finish: TextView
    get() = findViewById<TextView>(R.id.tv_translate_finish) as TextView
