/*
 * Shows a centred, cancellable dialog with cancel and upgrade buttons, and logs its display and
 * each button choice under the Paywall category with the given offer code. Both buttons log first,
 * then dismiss, then call the matching Listener method. Closing by a touch outside or by back
 * calls neither method.
 */
package paywall

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import analytics.AnalyticsTracker
import com.obnevio.library.ocr.R

/**
 * 免费用户的额度用完弹窗
 */
class InsufficientDialog : AlertDialog {

    private val offerCode: String
    private val listener: Listener

    interface Listener {
        fun cancel()
        fun upgrade()
    }

    /**
     * The activity serves only as the dialog's context and is not stored, unlike in the free-trial
     * dialog.
     */
    constructor(activity: Activity, insufficientListener: Listener, offerCode: String) : super(activity, R.style.cmn_free_trial_Dialog) {
        this.listener = insufficientListener
        this.offerCode = offerCode
    }

    fun getOfferCode() = offerCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_insufficient_dialog)
        window?.let {
            it.setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        bindClickListeners()
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "saw_upsell", "basic_user", params)
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.insufficient_cancel)?.setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.insufficient_upgrade)?.setOnClickListener { onUpgradeClick(it) }
    }

    /**
     * This sends dismissed_upsell, the same event as the free-trial dialog's close button, but
     * here the listener's cancel is also called.
     */
    private fun onCancelClick(view: View) {
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "dismissed_upsell", "basic_user", params)
        dismiss()
        listener.cancel()
    }

    private fun onUpgradeClick(view: View) {
        val params = HashMap<String, String>()
        params["offercode"] = offerCode
        AnalyticsTracker.logEvent("Paywall", "accepted_upsell", "basic_user", params)
        dismiss()
        listener.upgrade()
    }
}
