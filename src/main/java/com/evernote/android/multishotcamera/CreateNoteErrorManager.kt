/*
 * Shows upsell dialogs when a note exceeds the upload quota or the per-note file size, and picks
 * the dialog by user level. Advanced users get a plain AlertDialog; its confirm and cancel paths
 * each send a tracking event, and a saw_upsell event is sent as soon as it is shown. Other users
 * get a NoteExceedLimitDialog whose upgrade action opens the scanner editor with a source string.
 * Both methods end by sending a show_ event tagged with the user level, so each call records it
 * exactly once whichever branch runs.
 */
package com.evernote.android.multishotcamera

import android.app.Activity
import android.app.AlertDialog
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.evernote.android.multishotcamera.view.NoteExceedLimitDialog
import com.obnevio.scannable.TrackingHelper
import app.scanner.ScannerApi

object CreateNoteErrorManager {

    /**
     * Maps the advanced-scanner flag to the level label sent with the closing show_quota and
     * show_filesize events.
     */
    private fun getScannerUserLevel(): String {
        return if (ScannerUserUtil.isAdvancedScanner()) {
            "pre_user"
        } else {
            "basic_user"
        }
    }

    /**
     * 额度超过  有专业版和非专业版之分
     */
    fun showCapacityLimitDialog(activity: Activity, uploadLimit: Long) {
        // Advanced users get an informational dialog only; its confirm button just dismisses it,
        // so no upgrade flow starts from this branch.
        if (ScannerUserUtil.isAdvancedScanner()) {
            AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.amsc_tip)
                .setMessage(R.string.amsc_upload_limit_msg_advanced_level)
                .setPositiveButton(R.string.amsc_confirm_btn) { di, _ ->
                    TrackingHelper.trackEvent(
                        "Paywall",
                        "accepted_upsell",
                        "quota_pre"
                    )
                    di.dismiss()
                }
                .setOnCancelListener {
                    // Fires on back press or an outside touch because setCancelable(true); the
                    // confirm button calls dismiss rather than cancel, so it does not reach this
                    // listener.
                    TrackingHelper.trackEvent(
                        "Paywall",
                        "dismissed_upsell",
                        "quota_pre"
                    )
                }
                .create()
                .show()
            TrackingHelper.trackEvent(
                "Paywall",
                "saw_upsell",
                "quota_pre"
            )
        } else {
            // uploadLimit is only logged here; the dialog below never receives it.
            logi {
                "capacityLimitDialog uploadLimit = $uploadLimit"
            }
            NoteExceedLimitDialog(activity,
                NoteExceedLimitDialog.NoteExceedLimitType.QUOTA,
                object : NoteExceedLimitDialog.UpgradeListener {
                    override fun upgrade() {
                        ScannerApi.ScannerRegistry.getScanner().openEditor(activity,"quota")
                    }
                }).show()
        }
        // Sent after either branch, so every call logs show_quota once alongside any
        // branch-specific event.
        TrackingHelper.trackEvent(
            "Paywall",
            "show_quota",
            getScannerUserLevel()
        )
    }

    /**
     * 文件超过限制
     */
    fun showExceedNoteSizeMaxDialog(activity: Activity, noteSizeMax: Long) {
        // Same structure as the quota dialog, but with filesize tags and the limit shown in the
        // advanced message.
        if (ScannerUserUtil.isAdvancedScanner()) {
            // The limit is shown in whole megabytes by integer division: 52,428,800 bytes becomes
            // 50, and anything under 1,048,576 bytes shows 0.
            AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.amsc_tip)
                .setMessage(
                    activity.getString(
                        R.string.amsc_note_size_max_msg_advanced_level,
                        (noteSizeMax / 1024 / 1024).toInt()
                    )
                )
                .setPositiveButton(R.string.amsc_confirm_btn) { di, _ ->
                    TrackingHelper.trackEvent(
                        "Paywall",
                        "accepted_upsell",
                        "filesize_pre"
                    )
                    di.dismiss()
                }
                .setOnCancelListener {
                    TrackingHelper.trackEvent(
                        "Paywall",
                        "dismissed_upsell",
                        "filesize_pre"
                    )
                }
                .create()
                .show()
            TrackingHelper.trackEvent(
                "Paywall",
                "saw_upsell",
                "filesize_pre"
            )
        } else {
            logi {
                "exceedNoteSizeMaxDialog noteSizeMax = $noteSizeMax"
            }
            // Non-advanced users get the upgrade dialog; its upgrade action opens the editor with
            // the filesize source.
            NoteExceedLimitDialog(activity,
                NoteExceedLimitDialog.NoteExceedLimitType.FILESIZE,
                object : NoteExceedLimitDialog.UpgradeListener {
                    override fun upgrade() {
                        ScannerApi.ScannerRegistry.getScanner().openEditor(activity,"filesize")
                    }
                }).show()
        }
        TrackingHelper.trackEvent(
            "Paywall",
            "show_filesize",
            getScannerUserLevel()
        )
    }
}
