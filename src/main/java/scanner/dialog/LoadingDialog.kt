/*
 * Shows a full-screen loading dialog that cannot be cancelled and plays an animated GIF from the
 * app's assets. onCreate sets the layout and window size before showLoading looks up views.
 * onDetachedFromWindow clears the image again. In this class, the only way to dismiss the dialog
 * is to tap the tv_background view.
 */
package scanner.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.obnevio.scannable.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class LoadingDialog(
    private val activity: Activity
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    private fun showLoading() {
        val gifFromAssets = GifDrawable(activity.assets, "pdf_converting_loading.gif")
        findViewById<GifImageView>(R.id.amsc_loading_img)?.setImageDrawable(gifFromAssets)

        findViewById<TextView>(R.id.tv_background)?.setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_downloading_dialog)

        // Set dialog window properties
        window?.setGravity(Gravity.CENTER)
        // Writing the attributes object back to the window applies the MATCH_PARENT width and
        // height. Changing the returned object alone does not resize the window.
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            window?.attributes = this
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        showLoading()
    }

    override fun onDetachedFromWindow() {
        // Release the GIF drawable
        findViewById<GifImageView>(R.id.amsc_loading_img)?.setImageDrawable(null)
        super.onDetachedFromWindow()
    }
}
