/*
 * Shows a full-screen progress dialog that cannot be cancelled while one Convert record is
 * converted to Word or, for any other ConvertFileType, to Excel. The caller pushes
 * ConvertProgressBean updates through setProgress. That method stores the latest bean and lets
 * setState map its state to the label, the percent text, the background button and, for FAIL or
 * SUCCESS, a toast and dismissal. The dialog registers on the RxBus in onCreate and unregisters in
 * onDetachedFromWindow, and cancel and background taps are reported through OnCancelListener.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ProgressDialogState
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.towrod.ConvertProgressBean
import com.evernote.android.multishotcamera.magic.towrod.DismissConvertingEvent
import com.evernote.util.ToastUtils
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import com.obnevio.rxbus.RxBus

class ConvertingDialog(private val activity: Activity, private val convert: Convert, private val convertType :ConvertFileType, private val cancelListener: OnCancelListener) : AlertDialog(activity, R.style.amsc_processing_dialog) {
    /**
     * Main-looper handler for the timed dismiss scheduled by setCancelUi; the runnable is kept so
     * onDetachedFromWindow can remove it if it is still pending.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var mDismissRunnable: Runnable? = null
    /**
     * Latest progress from setProgress; while it is null, setState does nothing.
     */
    private var mConvertProgressBean: ConvertProgressBean? = null
    private fun initView() {
        val gifImageView: GifImageView? = findViewById(R.id.amsc_loading_img)
        // The GIF is decoded from the app assets here and recycled in onDetachedFromWindow.
        val gifDrawable = GifDrawable(activity.assets, "pdf_converting_loading.gif")
        gifImageView?.setImageDrawable(gifDrawable)
        if (convertType == ConvertFileType.WORD) {
            findViewById<ImageView?>(R.id.pdf_convert_format)?.setImageResource(R.drawable.amsc_pdf_to_word)
        } else {
            findViewById<ImageView?>(R.id.pdf_convert_format)?.setImageResource(R.drawable.amsc_pdf_to_excel)
        }
        // Background closes the dialog at once before notifying the listener, while cancel keeps
        // it open with the failed text until the timed dismiss.
        findViewById<TextView?>(R.id.tv_background)?.setOnClickListener {
            dismiss()
            TrackingHelper.trackEvent("state_page", "click_background", "")
            cancelListener.onBackgroundClick()
        }
        findViewById<ImageView?>(R.id.tv_cancel)?.setOnClickListener {
            TrackingHelper.trackEvent("state_page", "click_fileconv_loading_cancel", "")
            setCancelUi()
            cancelListener.onCancelClick(convert, convertType)
        }
        // The background button starts hidden and becomes visible only once a CONVERT update
        // arrives.
        updateBackgroundView(false)
    }

    /**
     * Shows the failed text, hides the percent and the background button, and closes the dialog 5
     * s later unless it is dismissed sooner.
     */
    private fun setCancelUi() {
        findViewById<TextView>(R.id.tv_state).setText(activity.getString(R.string.amsc_file_process_failed))
        findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
        updateBackgroundView(false)
        mDismissRunnable = Runnable {
            dismiss()
        }
        mHandler.postDelayed(mDismissRunnable!!, 5000L)
    }

    /**
     * Writes visibility only when it changes, and does nothing if the layout has no such
     * container.
     */
    private fun updateBackgroundView(show: Boolean) {
        findViewById<LinearLayout?>(R.id.background_container)?.apply {
            if (show) {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            } else {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        setContentView(R.layout.amsc_dialog_converting)
        window?.apply {
            setGravity(Gravity.CENTER)
            val attributes = this.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            setAttributes(attributes)
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
        // Starts at 0%, then re-applies any bean stored before creation; for the progress states,
        // that overwrites this text.
        findViewById<TextView?>(R.id.tv_progress)?.setText("0%")
        setState()
    }

    /**
     * Undoes onCreate and setCancelUi: it stops bus delivery, drops a pending timed dismiss, and
     * detaches and recycles the GIF.
     */
    override fun onDetachedFromWindow() {
        RxBus.getDefault().unregister(this)
        mDismissRunnable?.apply {
            mHandler.removeCallbacks(this)
        }
        val gifView = findViewById<GifImageView?>(R.id.amsc_loading_img)
        val gif = gifView?.drawable as? GifDrawable
        gifView?.setImageDrawable(null)
        gif?.recycle()
        super.onDetachedFromWindow()
    }

    /**
     * Sticky subscription, delivered through the RxBus registration made in onCreate; any such
     * event dismisses the dialog whatever its contents.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveDismissEvent(dismissConvertingEvent: DismissConvertingEvent) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "onReceiveDismissEvent: dismissConvertingEvent = $dismissConvertingEvent")
        }
        dismiss()
    }

    fun setProgress(convertProgressBean: ConvertProgressBean) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "state:${convertProgressBean.progressDialogState},progress:${convertProgressBean.progress}")
        }
        this.mConvertProgressBean = convertProgressBean
        setState()
        // Shows the bean's file name directly followed by the extension of the target file type.
        findViewById<TextView?>(R.id.tv_filename)?.text = "${mConvertProgressBean?.fileName}${mConvertProgressBean?.convertedFileType?.extension}"
    }

    fun setState() {
        mConvertProgressBean?.apply {
            // Upload and download only update the label and percent, so progress 40 shows 40%;
            // convert also reveals the background button. Fail and success close the dialog, and
            // fail passes errorCode to onConvertFail first; any other state changes nothing.
            when (progressDialogState) {
                ProgressDialogState.UPLOAD -> {
                    findViewById<TextView>(R.id.tv_state).setText(activity.getString(R.string.amsc_file_show_uploading))
                    findViewById<TextView>(R.id.tv_progress).text = "$progress" + "%"
                }
                ProgressDialogState.CONVERT -> {
                    findViewById<TextView>(R.id.tv_state).setText(activity.getString(R.string.amsc_file_show_converting))
                    findViewById<TextView>(R.id.tv_progress).text = "$progress" + "%"
                    updateBackgroundView(true)
                }
                ProgressDialogState.DOWNLOAD -> {
                    findViewById<TextView>(R.id.tv_state).setText(activity.getString(R.string.amsc_file_show_downloading))
                    findViewById<TextView>(R.id.tv_progress).text = "$progress" + "%"
                }
                ProgressDialogState.FAIL -> {
                    ToastUtils.showLong(R.string.amsc_convert_format_fail_err)
                    cancelListener.onConvertFail(errorCode)
                    dismiss()
                }
                ProgressDialogState.SUCCESS -> {
                    ToastUtils.showLong(R.string.amsc_convert_format_success)
                    dismiss()
                }
                else -> {}
            }
        }
    }

    interface OnCancelListener {
        fun onBackgroundClick()
        fun onCancelClick(convert: Convert, convertType: ConvertFileType)
        fun onConvertFail(errorCode: String?)
    }
}
