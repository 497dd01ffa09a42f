package kotlinx.android.synthetic.main.amsc_fragment_preview_image.view

import android.view.View
import com.evernote.R
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.widget.RoundedFrameLayout

/**
 * The views of layout amsc_fragment_preview_image, looked up by id under a view that holds it.
 */
val View.rbFileType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbFileType) as RadioButton

val View.rbIDType: RadioButton
    get() = findViewById<RadioButton>(R.id.rbIDType) as RadioButton

val View.ad_area: RoundedFrameLayout
    get() = findViewById<RoundedFrameLayout>(R.id.ad_area) as RoundedFrameLayout

val View.amsc_tray_recycler_view: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_tray_recycler_view) as RecyclerView
