/*
 * Builds and shows non-cancelable AlertDialogs for audit failure, mobile binding and sign-in
 * prompts, and reports each show and button click through TrackingHelper. Every public method
 * returns at once when the activity is null, so nothing is shown or tracked. Button handlers reach
 * the scanner through ScannerRegistry.getScanner(), either to show the login screen or, when
 * isReady() is false, to call openDocument with the caller's tracking label. The binding dialog
 * tags its events with the user level from getScannerUserLevel, while the sign-in dialogs always
 * tag theirs as "visitor".
 */
package com.evernote.android.multishotcamera.util

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper
import app.scanner.ScannerApi.ScannerRegistry

object DialogUtils {

    /**
     * Maps the advanced-scanner flag to the label sent with the binding events: "pre_user" when
     * true, "basic_user" otherwise.
     */
    private fun getScannerUserLevel():String{
        return if(ScannerUserUtil.isAdvancedScanner()){
            "pre_user"
        }else{
            "basic_user"
        }
    }

    /**
     * Shows a single back button that only dismisses the dialog, and the message defaults to the
     * generic audit-failure text unless a string resource is passed.
     */
    fun showAuditFailedDialog(activity: Activity?,trackLabel: String,@StringRes messageRes: Int = R.string.amsc_audit_fail_tip_desc){
        activity?:return

        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.amsc_audit_fail_tip_title)
            .setMessage(messageRes)
            .setPositiveButton(R.string.amsc_audit_fail_back){d, w ->
                d.dismiss()
            }
            .create()
            .show()
    }

    /**
     * The category passed in becomes the tracking category for all three binding events, so one
     * dialog can report under different screens.
     */
    fun showBindMobileDialog(activity: Activity?, category: String){
        activity?:return
        //弹窗上报
        val scannerUserLevel = getScannerUserLevel()
        // The level is read once for the show event, but each click handler reads it again, so a
        // change in between is reflected in the click events.
        TrackingHelper.trackEvent(category, "show_bind", scannerUserLevel)
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.amsc_bind_mobile_tip)
            .setMessage(R.string.amsc_bind_mobile_desc)
            .setPositiveButton(R.string.amsc_bind_mobile_positive_btn){d, w ->
                //点击绑定上报
                TrackingHelper.trackEvent(category, "click_bind", getScannerUserLevel())
                // Login is started before the dialog is dismissed; the activity captured here is
                // the same one that built the dialog.
                ScannerRegistry.getScanner().showLoginScreen(activity)
                d.dismiss()
            }
            .setNegativeButton( R.string.amsc_cancel){d, w ->
                //点击关闭上报
                TrackingHelper.trackEvent(category, "click_cancel_bind", getScannerUserLevel())
                d.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Shows a free-trial prompt whose message embeds the number 3, with that number drawn in a
     * highlight color.
     */
    fun showLoginDialog(activity: Activity?, trackLabel: String) {
        activity?:return
        // The number 3 is formatted into the text and then searched for again, so both places must
        // stay in step if the number changes.
        val string =
            activity.getString(R.string.amsc_start_freetrial_desc, 3)
        val sb = SpannableStringBuilder(string)
        val str = 3.toString()
        // indexOf finds the first "3" in the formatted text, so any earlier 3 in the translated
        // string would be colored instead of the trial number.
        val start = string.indexOf(str)
        sb.setSpan(
            ForegroundColorSpan(Color.parseColor("#3CC0E1")),
            start,
            start + str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This dialog always reports under the "Paywall" category, whatever screen shows it.
        val category = "Paywall"

        TrackingHelper.trackEvent(category, "show_ocr_dialog", "visitor")

        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.amsc_start_freetrial)
            .setMessage(sb)
            .setPositiveButton(
                R.string.amsc_setting_sign_in
            ) { dialog: DialogInterface, which: Int ->
                if (!ScannerRegistry.getScanner().isReady()) {
                    // Unlike the export dialog, the click is tracked only when the scanner is not
                    // ready, so a click while ready is dismissed without an event.
                    TrackingHelper.trackEvent(category, "click_login", "visitor")
                    ScannerRegistry.getScanner().openDocument(activity, trackLabel)
                }
                dialog.dismiss()
            }
            .setNegativeButton(
                R.string.amsc_cancel
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                TrackingHelper.trackEvent(category, "click_cancel", "visitor")
            }
            .create()
            .show()
    }

    /**
     * Same sign-in flow as showLoginDialog but with export wording and a caller-supplied category.
     */
    fun showLoginDialogForExport(activity: Activity?, category: String,trackLabel: String){
        activity?:return
        TrackingHelper.trackEvent(category, "show_log_in", "visitor")
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.amsc_login_tip_for_export_title)
            .setMessage(R.string.amsc_login_tip_for_export_desc)
            .setPositiveButton(R.string.amsc_login_for_export_btn){d, w ->
                TrackingHelper.trackEvent(category, "click_log_in", "visitor")
                // The click event is sent first, and openDocument is then called only when the
                // scanner reports it is not ready.
                if (!ScannerRegistry.getScanner().isReady()) {
                    ScannerRegistry.getScanner().openDocument(activity, trackLabel)
                }
                d.dismiss()
            }
            .setNegativeButton(R.string.amsc_cancel){d, w ->
                TrackingHelper.trackEvent(category, "click_cancel_log_in", "visitor")
                d.dismiss()
            }
            .create()
            .show()
    }

}
