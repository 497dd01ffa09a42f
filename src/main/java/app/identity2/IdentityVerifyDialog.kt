/*
 * Full-screen dialog that shows a photo while identity verification runs, then switches to a
 * failure view when showFailure is called from outside. onCreate registers the dialog with the
 * default event bus, inflates the layout, stretches the window and shows the loading state. Both
 * the back arrow and the retake button log an event, dismiss the dialog and finish the host
 * activity. dismiss unregisters from the bus, which pairs the registration with the dialog's
 * lifetime.
 */
package app.identity2

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.obnevio.selroria.EventTracker
import com.obnevio.selroria.R
import com.obnevio.selroria.databinding.IdentityDialogVerifyingBinding
import com.obnevio.selroria.dialog.SimpleSwapView
import app.logging.LogForest
import org.json.JSONObject

class IdentityVerifyDialog(private val activity: Activity, private val photoUri: Uri) : AlertDialog(activity, R.style.identity_dialog_style) {

    /**
     * Runs after setContentView because every lookup targets the inflated layout. Glide is given
     * the application, so the load follows the application lifecycle rather than the activity's.
     */
    private fun showLoadingState() {
        findViewById<SimpleSwapView>(R.id.swap_view)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_progress)?.visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_fail)?.visibility = View.GONE
        findViewById<TextView>(R.id.retake_photo)?.visibility = View.GONE

        findViewById<TextView>(R.id.tv_tip_one)?.text = activity.resources.getText(R.string.identity_verify_tip_one)
        findViewById<TextView>(R.id.tv_tip_two)?.text = activity.resources.getText(R.string.identity_verify_tip_two)
        findViewById<TextView>(R.id.tv_tip_three)?.text = activity.resources.getText(R.string.identity_verify_tip_three)


        Glide.with(activity.application).load(photoUri)
            .into(findViewById<ImageView>(R.id.identity_photo))

        findViewById<ImageView>(R.id.identity_back)?.setOnClickListener(::onBackClicked)
        findViewById<TextView>(R.id.retake_photo)?.setOnClickListener(::onRetakeClicked)
    }

    private fun onBackClicked(view: View) {
        logEvent("click_back")
        dismiss()
        activity.finish()
    }

    /**
     * Differs from onBackClicked only in the event name; both dismiss the dialog and finish the
     * host activity.
     */
    private fun onRetakeClicked(view: View) {
        logEvent("show_back_retake")
        dismiss()
        activity.finish()
    }

    /**
     * Every event logged here goes under the id_photo_error category with an empty third argument;
     * the loading event uses its own category.
     */
    private fun logEvent(event: String) {
        EventTracker.track(
            "id_photo_error",
            event,
            ""
        )
    }

    private fun logLoading() {
        EventTracker.track(
            "id_photo_loading",
            "show_loading",
            ""
        )
    }

    /**
     * Pairs with the register call in onCreate, so both click handlers also remove the dialog from
     * the bus.
     */
    override fun dismiss() {
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
        super.dismiss()
    }

    /**
     * Makes the dialog cancelable again. Any exception from the view updates is caught by the
     * outer handler and only logged at INFO.
     */
    fun showFailure(errorMsg: String?) {
        try {
            findViewById<SimpleSwapView>(R.id.swap_view)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_progress)?.visibility = View.GONE

            findViewById<TextView>(R.id.tv_fail)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.retake_photo)?.visibility = View.VISIBLE
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            findViewById<TextView>(R.id.tv_tip_one)?.text = activity.resources.getText(R.string.identity_verify_tip_error_one)
            findViewById<TextView>(R.id.tv_tip_two)?.text = activity.resources.getText(R.string.identity_verify_tip_error_two)
            findViewById<TextView>(R.id.tv_tip_three)?.text = activity.resources.getText(R.string.identity_verify_tip_error_three)

            // The message is JSON with "ch" and "en" texts; anything else is shown as it is
            try {
                if (errorMsg != null) {
                    // Example: {"ch":"a/b","en":"x/y"} on an English locale shows x, a line break,
                    // then y. A missing key yields an empty string from optString.
                    JSONObject(errorMsg).run {
                        // Only the language code is compared, so every zh region selects the ch
                        // text.
                        if (activity.resources.configuration.locale.language == "zh") {
                            findViewById<TextView>(R.id.tv_fail)?.text = optString("ch").replace("/", "\n")
                        } else {
                            findViewById<TextView>(R.id.tv_fail)?.text = optString("en").replace("/", "\n")
                        }
                    }
                }
            } catch (e: Throwable) {
                // Reached when errorMsg is not JSON, e.g. plain "timeout", which is then shown
                // verbatim; an empty message keeps the layout's text.
                if (errorMsg?.isNotEmpty() == true)
                    findViewById<TextView>(R.id.tv_fail)?.text = errorMsg
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "verifyFail $e")
                }
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "verifyFail error $e")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.obnevio.rxbus.RxBus.getDefault().register(this)

        DataBindingUtil.inflate<IdentityDialogVerifyingBinding>(LayoutInflater.from(context), R.layout.identity_dialog_verifying, null, false).apply {
            setContentView(this.root)
        }

        // MATCH_PARENT on both axes fills the screen. Clearing FLAG_DIM_BEHIND removes the dim
        // layer, and the system-bar flag makes the window draw the system bar backgrounds.
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            dialogWindow.attributes = lp

            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // While loading, neither back nor an outside touch closes the dialog until showFailure
        // reverses these flags.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        showLoadingState()
        logLoading()
    }
}
