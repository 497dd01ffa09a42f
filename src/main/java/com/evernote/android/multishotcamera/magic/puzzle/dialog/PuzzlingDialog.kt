/*
 * Shows a full-screen loading dialog that can't be cancelled, with an animated GIF and a progress
 * text while a collage is built. onCreate registers the dialog on RxBus, and onDetachedFromWindow
 * unregisters it and frees the GIF, so the subscriptions live only while the window is attached.
 * Progress arrives through PuzzleProgressBean events or direct setProgress calls, and a progress
 * of "100" dismisses the dialog and calls onComplete. A DismissConvertingEvent dismisses it with
 * no callback, while the cancel text dismisses it and calls onCancelClick.
 */
package com.evernote.android.multishotcamera.magic.puzzle.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import com.evernote.R
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleProgressBean
import com.evernote.android.multishotcamera.magic.towrod.DismissConvertingEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper
import com.obnevio.rxbus.RxBus
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class PuzzlingDialog(
    private val activity: Activity,
    private val operationListener: OperationListener
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    private var mPuzzleProgressBean: PuzzleProgressBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this@PuzzlingDialog)
        setContentView(R.layout.image_puzzling_dialog)
        TrackingHelper.trackEvent("collage_loading", "show", "")
        window?.run {
            setGravity(Gravity.CENTER)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = lp
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The GIF is decoded from app assets here, and it is recycled when the dialog leaves the
        // window.
        val loading = GifDrawable(activity.assets, "pdf_converting_loading.gif")
        findViewById<GifImageView>(id.amsc_loading_img)?.setImageDrawable(loading)

        findViewById<TextView>(id.tv_cancel)?.setOnClickListener {
            dismiss()
            TrackingHelper.trackEvent("collage_loading", "click_cancel", "")
            operationListener.onCancelClick()
        }
    }

    override fun onDetachedFromWindow() {
        RxBus.getInstance().unregister(this@PuzzlingDialog)
        val loadingImg = findViewById<GifImageView>(id.amsc_loading_img)
        // The drawable is detached from the view before it is recycled, so the view never draws a
        // recycled GIF.
        val gif = loadingImg?.drawable as? GifDrawable
        loadingImg?.setImageDrawable(null)
        gif?.recycle()
        super.onDetachedFromWindow()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveDismissEvent(puzzleProgressBean: PuzzleProgressBean) {
        setProgress(puzzleProgressBean)
    }

    fun setProgress(puzzleProgressBean: PuzzleProgressBean) {
        mPuzzleProgressBean = puzzleProgressBean
        puzzleProgressBean?.let {
            findViewById<TextView>(id.tv_progress)?.text = puzzleProgressBean.progress
            // Completion needs an exact string match, so "99" or "100%" only updates the text and
            // leaves the dialog open.
            if (puzzleProgressBean.progress == "100") {
                dismiss()
                operationListener.onComplete()
            }
        }
    }

    /**
     * This overload shares its name with the progress handler; the parameter type decides which
     * event reaches it.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveDismissEvent(dismissConvertingEvent: DismissConvertingEvent) {
        dismiss()
    }

    /**
     * Both callbacks run only after the dialog has been dismissed.
     */
    interface OperationListener {
        fun onCancelClick()
        fun onComplete()
    }
}
