package kotlinx.android.synthetic.main.amsc_activity_erase_write_main.view

import android.view.View
import com.evernote.R
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/**
 * The views of layout amsc_activity_erase_write_main, looked up by id under a view that holds it.
 */
val View.amsc_erase_actions_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.amsc_erase_actions_container) as LinearLayout

val View.amsc_erase_images_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_erase_images_container) as FrameLayout

val View.amsc_toolbar_controls: FrameLayout
    get() = findViewById<FrameLayout>(R.id.amsc_toolbar_controls) as FrameLayout

val View.erase_indicator: RadioGroup
    get() = findViewById<RadioGroup>(R.id.erase_indicator) as RadioGroup

val View.amsc_erase_crop: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_crop) as TextView

val View.amsc_erase_export: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_export) as TextView

val View.amsc_erase_pdf: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_pdf) as TextView

val View.amsc_erase_puzzle: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_puzzle) as TextView

val View.amsc_erase_watermark: TextView
    get() = findViewById<TextView>(R.id.amsc_erase_watermark) as TextView

val View.amsc_erased: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_erased) as RadioButton

val View.amsc_raw: RadioButton
    get() = findViewById<RadioButton>(R.id.amsc_raw) as RadioButton
