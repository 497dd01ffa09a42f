/*
 * Modal full-screen prompt shown before sharing, which offers to continue or to remove the
 * watermark. The prompt image is chosen by the app's locale language. The back key and outside
 * taps cannot close it, so only the two buttons act. Continue tracks and dismisses, and
 * remove-watermark tracks and hands control to the caller's listener. A "show" event is tracked
 * each time the dialog is created.
 */
package com.evernote.android.multishotcamera.magic.share

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class SharePromptDialog(activity: Activity, cancelListener: OnCancelListener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    /**
     * 取消事件接口回调
     */
    interface OnCancelListener {
        fun userClickRemoveWaterMark()
    }

    /**
     * Kept as a property so the click lambdas in initView can reach it.
     */
    private val cancelListener = cancelListener

    private fun initView() {
        val language = Evernote.getAppContext().resources.configuration.locale.language
        // A bare language code, so every Chinese locale gets the Chinese image, whatever its
        // region.
        if (language == "zh") {
            findViewById<ImageView>(R.id.iv_share_prompt)?.setImageResource(R.drawable.ic_share_prompt)
        } else {
            findViewById<ImageView>(R.id.iv_share_prompt)?.setImageResource(R.drawable.ic_share_prompt_en)
        }

        //继续分享
        findViewById<TextView>(R.id.share_prompt_continue)?.setOnClickListener {
            TrackingHelper.trackEvent("scan_export_guide", "click_continue", "")
            dismiss()
        }
        //去除水印
        findViewById<TextView>(R.id.share_prompt_remove)?.setOnClickListener {
            TrackingHelper.trackEvent("scan_export_guide", "click_remove_watermark", "")
            // The dialog is not dismissed here; the listener owns what follows.
            cancelListener.userClickRemoveWaterMark()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initView, because findViewById only searches the content that has been
        // set.
        this.setContentView(R.layout.share_prompt_dialog)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }

        // Together with the next line, this leaves the two buttons as the only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
        TrackingHelper.trackEvent("scan_export_guide", "show", "")
    }
}
