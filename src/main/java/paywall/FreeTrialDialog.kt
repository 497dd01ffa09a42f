/*
 * Shows a centred, cancellable free-trial offer that states how many OCR uses remain and lets the
 * user close it, continue with the trial or upgrade. The display and each button choice are logged
 * under the Paywall category, with the offer code as the only parameter. The continue and upgrade
 * buttons dismiss the dialog before calling FreeTrialListener. The close button and a touch
 * outside call no listener.
 */
package paywall

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics.AnalyticsTracker
import com.obnevio.library.ocr.R
import scanner.api.ScannerApi

class FreeTrialDialog : AlertDialog {

    interface FreeTrialListener {
        fun useContinue()
        fun upgrade()
    }

    private val offerCode: String

    fun getOfferCode() = offerCode

    private val listener: FreeTrialListener

    private val activity: Activity

    /**
     * The activity is kept so it can resolve the description string later in bindViews.
     */
    constructor(activity: Activity, freeTrialListener: FreeTrialListener, offerCode: String) : super(activity, R.style.cmn_free_trial_Dialog) {
        this.activity = activity
        this.listener = freeTrialListener
        this.offerCode = offerCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_free_trial_dialog)


        window?.let {
            it.setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Views are bound only after setContentView, because before that the lookups would find
        // nothing.
        bindViews()

        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "saw_upsell", "basic_user", params)
    }

    private fun bindViews() {
        findViewById<ImageView>(R.id.free_trial_close)?.setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.free_trial_continue)?.setOnClickListener { onContinueClick(it) }
        findViewById<TextView>(R.id.free_trial_upgrade)?.setOnClickListener { onUpgradeClick(it) }

        val desc = findViewById<TextView>(R.id.free_trial_desc)
        // A missing scanner user counts as zero uses left.
        val scannerUser = ScannerApi.ScannerApiHolder.get().getScannerUser()
        val ocrLeft = scannerUser?.ocrLeft ?: 0
        val descText = activity.getString(R.string.cmn_freetrial_dialog_desc, ocrLeft)

        SpannableStringBuilder(descText).apply {
            // Colours the first place the count's digits appear in the formatted text. For an
            // ocrLeft of 12, the span covers those two characters.
            val index = descText.indexOf(ocrLeft.toString())
            setSpan(ForegroundColorSpan(Color.parseColor("#3CC0E1")), index, index + ocrLeft.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            desc.text = this
        }
    }


    /**
     * Logs the dismissal and closes without notifying the listener.
     */
    private fun onCloseClick(view: View) {
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "dismissed_upsell", "basic_user", params)
        dismiss()
    }


    /**
     * Dismisses first, then logs and hands control to the listener, so the listener runs with the
     * dialog already closed.
     */
    private fun onContinueClick(view: View) {
        dismiss()
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "accepted_freetrial", "basic_user", params)
        listener.useContinue()
    }

    private fun onUpgradeClick(view: View) {
        dismiss()
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "accepted_upsell", "basic_user", params)
        listener.upgrade()
    }
}
