/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers watermark, sign, image
 * annotation and PDF annotation actions. Each action dismisses the dialog and then calls the
 * matching method of the supplied listener. The two public flags hide the watermark and sign rows
 * together with their dividers. They are read once in onCreate, so they must be set before the
 * dialog is first shown. onCreate also makes sure a shared camera connector exists before building
 * the view.
 */
package com.evernote.android.multishotcamera.magic.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.obnevio.selroria.EventTracker
import com.obnevio.scannable.connector.IAppCameraConnector
import com.evernote.Evernote

class ChooseMarkupDialog(
    private val activity: Activity,
    private val clickListener: OnClickListener
) : AlertDialog(activity, R.style.cmn_free_trial_Dialog) {

    /**
     * Read only by initView during onCreate, so changing it after the dialog is created has no
     * effect.
     */
    var isShowWatermark: Boolean = true
    var isShowSign: Boolean = true

    /**
     * GONE rather than INVISIBLE, so a hidden row and its divider leave no empty gap.
     */
    private fun handleViewVisible(isVisible: Boolean, vararg ids: Int) {
        for (id in ids) {
            if (isVisible) {
                findViewById<View>(id).also {
                    it.visibility = View.VISIBLE
                }
            } else {
                findViewById<View>(id).also {
                    it.visibility = View.GONE
                }
            }
        }
    }

    private fun initView() {
        handleViewVisible(isShowWatermark, R.id.amsc_markup_watermark, R.id.amsc_markup_watermark_divider)
        handleViewVisible(isShowSign, R.id.amsc_markup_sign, R.id.amsc_markup_sign_divider)

        findViewById<View>(R.id.amsc_markup_watermark).setOnClickListener {
            // The dialog is dismissed before the callback, so a listener that opens another screen
            // does not have this dialog still showing over it.
            dismiss()
            clickListener.onWatermarkClick()
        }
        findViewById<View>(R.id.amsc_markup_sign).setOnClickListener {
            dismiss()
            clickListener.onSignClick()
        }
        findViewById<View>(R.id.amsc_markup_image).setOnClickListener {
            dismiss()
            clickListener.onAnnotateImageClick()
        }
        findViewById<View>(R.id.amsc_markup_pdf).setOnClickListener {
            dismiss()
            clickListener.onAnnotatePDFClick()
        }

        // Cancel only dismisses and calls none of the listener methods.
        findViewById<TextView>(R.id.tv_amsc_cancel).setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lazily create the camera connector from the application factory
        if (IAppCameraConnector.Holder.connector == null) {
            // The application singleton is cast to the factory. If it does not implement
            // IAppCameraConnector.Factory, this throws ClassCastException.
            IAppCameraConnector.Holder.connector =
                (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        // By this point the connector is non-null. The block does not use it, and the tracking
        // event fires on every onCreate.
        IAppCameraConnector.Holder.connector!!.let {
            EventTracker.track("annotate", "click", "")
            setContentView(R.layout.amsc_dialog_choose_markup)
            window?.setGravity(Gravity.BOTTOM)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The attributes are edited and assigned back so the window applies full width and
            // content height. With no window, the null-safe calls skip this.
            val p = window?.attributes
            p?.width = WindowManager.LayoutParams.MATCH_PARENT
            p?.height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = p
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            initView()
        }
    }

    interface OnClickListener {
        fun onWatermarkClick()
        fun onSignClick()
        fun onAnnotateImageClick()
        fun onAnnotatePDFClick()
    }
}
