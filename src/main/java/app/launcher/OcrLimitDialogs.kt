/*
 * Turns an OCR error code into user feedback: handleOcrError maps each code either to a modal
 * dialog or to a single analytics event, and codes it does not list get that same event. The quota
 * case branches again on the account's service level, read from the scanner API at call time.
 * Basic, plus and premium see an upgrade offer, while business and pro see a plain notice. Each
 * dialog is built through DialogHelper from OCR string resources and shown at once, and upgrade
 * clicks open the payment screen with one fixed source tag.
 */
package app.launcher

import account2.ServiceLevel
import analytics.AnalyticsTracker
import android.app.Activity
import com.obnevio.library.ocr.R
import com.obnevio.library.ocr.ui.BindPhoneNumberDialog
import scanner.api.ScannerApi.ScannerApiHolder
import scannable.access.ScannerActions
import app.ocr.util.DialogHelper

object OcrLimitDialogs {

    /**
     * Only -2, 11405, 11410 and 11429 open a dialog; 200, 11400, 11401, 11404, 11414 and every
     * other value, 0 included, only log unavailable_service, so a new code needs its own branch to
     * get any UI.
     */
    fun handleOcrError(activity: Activity, code: Int) {
        when (code) {
            -2 -> showMax9PerDialog(activity)
            200 -> logUnavailableService()
            11400 -> logUnavailableService()
            11401 -> logUnavailableService()
            11404 -> logUnavailableService()
            11405 -> showBindPhoneDialog(activity)
            11410 -> showExceed4MDialog(activity)
            11414 -> logUnavailableService()
            11429 -> showAccountLimitDialog(activity)
            else -> logUnavailableService()
        }
    }

    /**
     * Logs under category ocr and shows nothing; every non-dialog branch of handleOcrError ends
     * here.
     */
    private fun logUnavailableService() {
        AnalyticsTracker.trackEvent("ocr", "show_ocr_dialog", "unavailable_service")
    }

    /**
     * Public, so callers can show it without going through an error code; it logs reach_9_limit
     * before building, passes an empty second button label, and both click handlers do nothing.
     */
    fun showMax9PerDialog(activity: Activity) {
        AnalyticsTracker.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit")
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_max_9_per_title),
            activity.getString(R.string.ocr_dialog_max_9_per_message),
            activity.getString(R.string.ocr_dialog_btn_ok),
            "",
            { onMax9Ok() },
            { onMax9Cancel() }
        )
        dialog.show()
    }

    private fun onMax9Ok() {
    }

    private fun onMax9Cancel() {
    }

    private fun showBindPhoneDialog(activity: Activity) {
        BindPhoneNumberDialog(activity).show()
    }

    /**
     * Same single-button pattern as showMax9PerDialog, but no analytics event is logged for it.
     */
    private fun showExceed4MDialog(activity: Activity) {
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_exceed_4M_title),
            activity.getString(R.string.ocr_dialog_exceed_4M_message),
            activity.getString(R.string.ocr_dialog_btn_ok),
            "",
            { onExceedOk() },
            { onExceedCancel() }
        )
        dialog.show()
    }

    private fun onExceedOk() {
    }

    private fun onExceedCancel() {
    }

    /**
     * If there is no account, or its level is none of the five listed, the null-safe when falls
     * into else and code 11429 shows nothing at all.
     */
    private fun showAccountLimitDialog(activity: Activity) {
        when (ScannerApiHolder.get().getAccount()?.level) {
            ServiceLevel.BASIC -> showBasicOrPlusDialog(activity)
            ServiceLevel.PLUS -> showBasicOrPlusDialog(activity)
            ServiceLevel.PREMIUM -> showPremiumReachedDialog(activity)
            ServiceLevel.BUSINESS -> showBusinessReachedDialog(activity)
            ServiceLevel.PRO -> showProReachedDialog(activity)
            else -> {}
        }
    }

    /**
     * The level is read again here and captured in serviceLevel, so the later click reports the
     * level that opened the dialog; for example, a PLUS account logs label plus both on show and
     * on upgrade.
     */
    private fun showBasicOrPlusDialog(activity: Activity) {
        val serviceLevel = ScannerApiHolder.get().getAccount()!!.level
        if (serviceLevel == ServiceLevel.BASIC) {
            AnalyticsTracker.trackEvent("scannable", "paywall_OCR_show_upgrade_dialog", "basic")
        } else if (serviceLevel == ServiceLevel.PLUS) {
            AnalyticsTracker.trackEvent("scannable", "paywall_OCR_show_upgrade_dialog", "plus")
        }
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_basic_reached_title),
            activity.getString(R.string.ocr_dialog_basic_reached_message),
            activity.getString(R.string.ocr_dialog_btn_upgrade),
            activity.getString(R.string.ocr_dialog_btn_cancel),
            { onBasicOrPlusUpgrade(activity, serviceLevel) },
            { onBasicCancel() }
        )
        dialog.show()
    }

    /**
     * Opens the payment offer before logging; a level other than BASIC or PLUS opens the offer and
     * logs nothing.
     */
    private fun onBasicOrPlusUpgrade(activity: Activity, accountType: ServiceLevel) {
        openUpgradeScreen(activity, "ctxt_android_scannable_ocr_dialog")
        if (accountType == ServiceLevel.BASIC) {
            AnalyticsTracker.trackEvent("scannable", "paywall_OCR_click_upgrade_button", "basic")
        } else if (accountType == ServiceLevel.PLUS) {
            AnalyticsTracker.trackEvent("scannable", "paywall_OCR_click_upgrade_button", "plus")
        }
    }

    private fun onBasicCancel() {
    }

    /**
     * Premium gets the same upgrade offer, but its click goes through trackUpgradeClick, which
     * always logs the fixed label premium.
     */
    private fun showPremiumReachedDialog(activity: Activity) {
        AnalyticsTracker.trackEvent("scannable", "paywall_OCR_show_upgrade_dialog", "premium")
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_premium_reached_title),
            activity.getString(R.string.ocr_dialog_premium_reached_message),
            activity.getString(R.string.ocr_dialog_btn_upgrade),
            activity.getString(R.string.ocr_dialog_btn_cancel),
            { trackUpgradeClick(activity) },
            { onPremiumCancel() }
        )
        dialog.show()
    }

    private fun trackUpgradeClick(activity: Activity) {
        openUpgradeScreen(activity, "ctxt_android_scannable_ocr_dialog")
        AnalyticsTracker.trackEvent("scannable", "paywall_OCR_click_upgrade_button", "premium")
    }

    private fun onPremiumCancel() {
    }

    /**
     * Pro and business are not offered an upgrade: one OK button and a null cancel handler; pro
     * logs its show event under category scannable, while business logs under ocr.
     */
    private fun showProReachedDialog(activity: Activity) {
        AnalyticsTracker.trackEvent("scannable", "paywall_OCR_show_upgrade_dialog", "professional")
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_pro_reached_title),
            activity.getString(R.string.ocr_dialog_pro_reached_message),
            activity.getString(R.string.ocr_dialog_btn_ok),
            "",
            { onProReachedOk() },
            null
        )
        dialog.show()
    }

    private fun onProReachedOk() {
    }

    private fun showBusinessReachedDialog(activity: Activity) {
        AnalyticsTracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left")
        val dialog = DialogHelper.buildDialog(
            activity,
            activity.getString(R.string.ocr_dialog_biz_reached_title),
            activity.getString(R.string.ocr_dialog_biz_reached_message),
            activity.getString(R.string.ocr_dialog_btn_ok),
            "",
            { onBusinessOk() },
            null
        )
        dialog.show()
    }

    private fun onBusinessOk() {
    }

    /**
     * Both upgrade paths pass the same source tag, so the payment screen cannot tell which service
     * level sent the user.
     */
    private fun openUpgradeScreen(activity: Activity, source: String) {
        ScannerActions.openPaymentWithOffer(activity, source)
    }
}
