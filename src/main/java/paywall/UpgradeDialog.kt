/*
 * Shows a centred, cancellable upgrade prompt whose analytics depend on why it was opened. The
 * UpgradeType becomes the offercode parameter, and the user label is basic_user when logged in and
 * visitor otherwise. Only the upgrade button reaches UpgradeListener. The close button just logs
 * and dismisses.
 */
package paywall

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import analytics.AnalyticsTracker
import com.obnevio.library.ocr.R
import scanner.api.ScannerApi

class UpgradeDialog : AlertDialog {

    interface UpgradeListener {
        fun upgrade()
    }

    private val upgradeType: UpgradeType
    private val listener: UpgradeListener

    enum class UpgradeType {
        OCR,
        OCR_OCR_QUOTA_INSUFFICIENT
    }

    constructor(activity: Activity, upgradeType: UpgradeType, upgradeListener: UpgradeListener) : super(activity, R.style.cmn_free_trial_Dialog) {
        this.upgradeType = upgradeType
        this.listener = upgradeListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is the same for every UpgradeType, so only the analytics key varies.
        setContentView(getLayoutId())
        window?.let {
            it.setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        bindViews()
        trackEvent("saw_upsell")
    }

    private fun getLayoutId(): Int {
        return R.layout.ocr_upgrade_dialog_v2
    }

    /**
     * Maps each type to its offercode value; for example, OCR sends batch_ocr.
     */
    private fun getUpgradeTypeKey() = when (upgradeType) {
        UpgradeType.OCR -> "batch_ocr"
        UpgradeType.OCR_OCR_QUOTA_INSUFFICIENT -> "ocr_ocr_quota_insufficient"
    }

    private fun bindViews() {
        findViewById<ImageView>(R.id.upgrade_close)?.setOnClickListener { onCloseClick(it) }
        findViewById<View>(R.id.upgrade_upgrade)?.setOnClickListener { onUpgradeClick(it) }
    }

    private fun onCloseClick(view: View) {
        trackEvent("dismissed_upsell")
        dismiss()
    }

    private fun onUpgradeClick(view: View) {
        dismiss()
        trackEvent("accepted_upsell")
        listener.upgrade()
    }

    /**
     * Login state is read on each call, so if it changes while the dialog is open, the saw and
     * dismissed events can carry different labels.
     */
    private fun trackEvent(event: String) {
        val params = HashMap<String, String>()
        params["offercode"] = getUpgradeTypeKey()
        AnalyticsTracker.logEvent("Paywall", event, if (ScannerApi.ScannerApiHolder.get().isLoggedIn()) "basic_user" else "visitor", params)
    }
}
