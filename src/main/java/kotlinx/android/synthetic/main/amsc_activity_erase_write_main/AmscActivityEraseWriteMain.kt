package kotlinx.android.synthetic.main.amsc_activity_erase_write_main

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/**
 * The views of layout amsc_activity_erase_write_main, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.amsc_erase_actions_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.amsc_erase_actions_container) as LinearLayout

val Fragment.amsc_erase_actions_container: LinearLayout
    get() = view?.findViewById<LinearLayout>(R.id.amsc_erase_actions_container) as LinearLayout

val Dialog.amsc_erase_actions_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.amsc_erase_actions_container) as LinearLayout

val Activity.amsc_erase_images_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_erase_images_container) as FrameLayout

val Fragment.amsc_erase_images_container: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.amsc_erase_images_container) as FrameLayout

val Dialog.amsc_erase_images_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_erase_images_container) as FrameLayout

val Activity.amsc_toolbar_controls: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_toolbar_controls) as FrameLayout

val Fragment.amsc_toolbar_controls: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.amsc_toolbar_controls) as FrameLayout

val Dialog.amsc_toolbar_controls: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_toolbar_controls) as FrameLayout

val Activity.erase_indicator: RadioGroup
    get() = findViewById<RadioGroup>(R.id.erase_indicator) as RadioGroup

val Fragment.erase_indicator: RadioGroup
    get() = view?.findViewById<RadioGroup>(R.id.erase_indicator) as RadioGroup

val Dialog.erase_indicator: RadioGroup
    get() = findViewById<RadioGroup>(R.id.erase_indicator) as RadioGroup

val Activity.amsc_erase_crop: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_crop) as TextView

val Fragment.amsc_erase_crop: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_erase_crop) as TextView

val Dialog.amsc_erase_crop: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_crop) as TextView

val Activity.amsc_erase_export: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_export) as TextView

val Fragment.amsc_erase_export: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_erase_export) as TextView

val Dialog.amsc_erase_export: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_export) as TextView

val Activity.amsc_erase_pdf: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_pdf) as TextView

val Fragment.amsc_erase_pdf: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_erase_pdf) as TextView

val Dialog.amsc_erase_pdf: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_pdf) as TextView

val Activity.amsc_erase_puzzle: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_puzzle) as TextView

val Fragment.amsc_erase_puzzle: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_erase_puzzle) as TextView

val Dialog.amsc_erase_puzzle: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_puzzle) as TextView

val Activity.amsc_erase_watermark: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_watermark) as TextView

val Fragment.amsc_erase_watermark: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_erase_watermark) as TextView

val Dialog.amsc_erase_watermark: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_watermark) as TextView

val Activity.amsc_erased: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_erased) as RadioButton

val Fragment.amsc_erased: RadioButton
    get() = view?.findViewById<RadioButton>(R.id.amsc_erased) as RadioButton

val Dialog.amsc_erased: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_erased) as RadioButton

val Activity.amsc_raw: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_raw) as RadioButton

val Fragment.amsc_raw: RadioButton
    get() = view?.findViewById<RadioButton>(R.id.amsc_raw) as RadioButton

val Dialog.amsc_raw: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_raw) as RadioButton
