/*
 * Shows an import chooser anchored to the bottom of a transparent full-screen window, slides its
 * panel in and starts the close icon's animation when it is created. Every way out goes through
 * dismiss, which logs a close event: the backdrop, the close icon, Back, an outside tap or either
 * import card. Each import card dismisses first and then calls its matching OnClickListener
 * method.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import app.logging.LogForest
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper

class ImportPdfDialog(activity: Activity, private val clickListener: OnClickListener) :
    AlertDialog(activity, R.style.cmn_free_trial_Dialog) {

    /**
     * Loaded on first use in initView, so the animation resource is read only when the dialog's
     * views are built.
     */
    private val translateAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.amsc_slide_in_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_import_pdf)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The window fills the screen and has a transparent background. The root container
        // therefore acts as the backdrop, and Gravity.BOTTOM keeps the content at the bottom.
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initView()
    }

    /**
     * Every dismissal logs this close event, including the ones the import card handlers make
     * before they notify the listener.
     */
    override fun dismiss() {
        super.dismiss()
        TrackingHelper.trackEvent(
            "pdf_conv_list",
            "click_addpdf_close",
            ""
        )
    }

    private fun initView() {
        findViewById<LinearLayout>(id.amsc_root_view_container)?.setOnClickListener { dismiss() }
        findViewById<ImageView>(id.amsc_close)?.setOnClickListener { dismiss() }

        findViewById<CardView>(id.amsc_import_from_phone)?.setOnClickListener {
            dismiss()
            clickListener.importFromPhone()
        }
        findViewById<CardView>(id.amsc_import_from_wechat)?.setOnClickListener {
            dismiss()
            clickListener.importFromWechat()
        }
        findViewById<LinearLayout>(id.amsc_view_container)?.startAnimation(translateAnim)

        // The close icon may hold an Animatable as its background, its drawable, both or neither,
        // and each one found is started. Any exception is only logged, so the view setup still
        // finishes.
        try {
            (findViewById<ImageView>(id.amsc_close)?.background as? Animatable)?.start()
            (findViewById<ImageView>(id.amsc_close)?.drawable as? Animatable)?.start()
        } catch (e: Exception) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - run animation error $e")
            }
        }
    }

    interface OnClickListener {
        fun importFromPhone()
        fun importFromWechat()
    }
}
