package kotlinx.android.synthetic.main.amsc_fragment_preview_image

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.widget.RoundedFrameLayout

/**
 * The views of layout amsc_fragment_preview_image, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.rbFileType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbFileType) as RadioButton

val Fragment.rbFileType: RadioButton
    get() = view?.findViewById<RadioButton>(R.id.rbFileType) as RadioButton

val Dialog.rbFileType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbFileType) as RadioButton

val Activity.rbIDType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbIDType) as RadioButton

val Fragment.rbIDType: RadioButton
    get() = view?.findViewById<RadioButton>(R.id.rbIDType) as RadioButton

val Dialog.rbIDType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbIDType) as RadioButton

val Activity.ad_area: RoundedFrameLayout
    get() = findViewById<RoundedFrameLayout>(R.id.ad_area) as RoundedFrameLayout

val Fragment.ad_area: RoundedFrameLayout
    get() = view?.findViewById<RoundedFrameLayout>(R.id.ad_area) as RoundedFrameLayout

val Dialog.ad_area: RoundedFrameLayout
    get() = findViewById<RoundedFrameLayout>(R.id.ad_area) as RoundedFrameLayout

val Activity.amsc_tray_recycler_view: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_tray_recycler_view) as RecyclerView

val Fragment.amsc_tray_recycler_view: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.amsc_tray_recycler_view) as RecyclerView

val Dialog.amsc_tray_recycler_view: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_tray_recycler_view) as RecyclerView
