/*
 * Shows a centred, cancelable upgrade dialog for one of two limit types, quota or file size. The
 * type chooses the icon, title and description in useUiStyleV2, and the label attached to each
 * Paywall tracking event. saw_upsell is sent when the dialog is created, dismissed_upsell comes
 * from the close icon, and accepted_upsell comes from the upgrade view. After accepted_upsell,
 * control passes to the caller's UpgradeListener.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper

class NoteExceedLimitDialog(activity: Activity, private val exceedLimitType: NoteExceedLimitType, private val upgradeListener: UpgradeListener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initView, because its findViewById lookups search this
        // content.
        setContentView(getLayoutId())
        window?.apply {
            setGravity(Gravity.CENTER)
        }
        // Back presses and outside taps close the dialog without sending dismissed_upsell; only
        // the close icon sends it.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initView()

        TrackingHelper.trackEvent("Paywall", "saw_upsell", getEventLabel())
    }

    /**
     * A when used as a return value must be exhaustive, so a new NoteExceedLimitType value will
     * not compile here until it gets a label.
     */
    private fun getEventLabel(): String {
        return when (exceedLimitType) {
            NoteExceedLimitType.QUOTA -> "quota"
            NoteExceedLimitType.FILESIZE -> "filesize"
        }
    }

    private fun getLayoutId(): Int {
        return R.layout.ocr_upgrade_dialog_v2
    }

    private fun initView() {
        useUiStyleV2()

        // Safe calls mean a layout missing one of these ids just leaves that control without a
        // handler.
        findViewById<ImageView>(R.id.upgrade_close)?.apply {
            setOnClickListener {
                TrackingHelper.trackEvent("Paywall", "dismissed_upsell", getEventLabel())
                dismiss()
            }
        }

        findViewById<View>(R.id.upgrade_upgrade)?.apply {
            // Dismisses and logs the event before calling upgrade, so accepted_upsell is recorded
            // even if the listener throws.
            setOnClickListener {
                dismiss()
                TrackingHelper.trackEvent("Paywall", "accepted_upsell", getEventLabel())
                upgradeListener.upgrade()
            }
        }
    }

    /**
     * Each type sets its own icon, title and description together; a missing view is skipped.
     */
    private fun useUiStyleV2() {
        val tipImage: ImageView? = findViewById(R.id.upgrade_icon)
        val tipTitle: TextView? = findViewById(R.id.upgrade_tip)
        val tipDesc: TextView? = findViewById(R.id.upgrade_desc)
        when (exceedLimitType) {
            NoteExceedLimitType.QUOTA -> {
                tipImage?.setImageResource(R.drawable.amsc_upgrade_paywall_quota)
                tipTitle?.setText(R.string.amsc_upgrade_v2_quota_title)
                tipDesc?.setText(R.string.amsc_upgrade_v2_quota_desc)
            }
            NoteExceedLimitType.FILESIZE -> {
                tipImage?.setImageResource(R.drawable.amsc_upgrade_paywall_filesize)
                tipTitle?.setText(R.string.amsc_upgrade_v2_filesize_title)
                tipDesc?.setText(R.string.amsc_upgrade_v2_filesize_desc)
            }
        }
    }

    enum class NoteExceedLimitType {
        QUOTA,
        FILESIZE
    }

    interface UpgradeListener {
        fun upgrade()
    }

}
