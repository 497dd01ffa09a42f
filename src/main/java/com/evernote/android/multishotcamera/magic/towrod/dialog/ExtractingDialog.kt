/*
 * Shows a full-screen, non-cancelable loading dialog with an animated GIF, a source and target
 * image, a tip text and a progress line, and logs a tracking event each time it is created.
 * Subclasses can override the three open getters that initView reads to change the images and the
 * tip. Callers push progress through setProgressText once the dialog is showing, and
 * OnCancelListener tells them when the user taps cancel.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

open class ExtractingDialog(
    private val activity: Activity,
    private val cancelListener: OnCancelListener
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_extracting_dialog)
        TrackingHelper.trackEvent(
            "ocr_loading",
            "show_loading",
            ""
        )
        // The attributes object is edited and then assigned back, so the window takes the
        // match-parent size in both directions.
        window?.run {
            setGravity(Gravity.CENTER)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = lp
        }
        // With both flags false, neither outside taps nor Back close the dialog, so the cancel
        // text is the user's only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        initView()
    }


    private fun initView() {
        // A new GifDrawable is built from the asset on each onCreate, and onDetachedFromWindow
        // recycles it.
        val gifDrawable = GifDrawable(activity.assets, "pdf_converting_loading.gif")
        findViewById<GifImageView>(R.id.amsc_loading_img)?.setImageDrawable(gifDrawable)
        findViewById<ImageView>(R.id.iv_source)?.setImageDrawable(getSourceImage())
        findViewById<ImageView>(R.id.iv_target)?.setImageDrawable(getTargetImage())
        findViewById<TextView>(R.id.tv_state)?.setText(getTipsText())
        // Tapping cancel only notifies the listener; nothing here dismisses the dialog, so closing
        // it is left to the listener's side.
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { cancelListener.cancelExtracting() }
    }

    /**
     * Call this only after onCreate has set the content view, because the findViewById result is
     * used without a null check.
     */
    fun setProgressText(progress: String) {
        findViewById<TextView>(R.id.tv_progress).text = progress
    }

    override fun onDetachedFromWindow() {
        // Clears the GIF from the view when the window goes away and recycles its native buffers.
        val gifView = findViewById<GifImageView>(R.id.amsc_loading_img)
        val gif = gifView?.drawable as? GifDrawable
        // The view lets go of the drawable before recycle runs, so it never draws a recycled GIF.
        gifView?.setImageDrawable(null)
        gif?.recycle()
        super.onDetachedFromWindow()
    }

    open fun getSourceImage() = ContextCompat.getDrawable(context, R.drawable.ocr_extract_image)

    open fun getTargetImage() = ContextCompat.getDrawable(context, R.drawable.ocr_extract_txt)

    open fun getTipsText(): String = context.getString(R.string.ocr_extracting_tip_desc)

    interface OnCancelListener {
        fun cancelExtracting()
    }
}
