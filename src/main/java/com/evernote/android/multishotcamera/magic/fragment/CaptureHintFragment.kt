/*
 * Shows a circular save-progress overlay driven by SaveProgress events delivered through RxBus.
 * The fragment registers with the bus in onCreate and unregisters in onDestroy. Each event shows
 * the container and sets the bar's value, unless the scan type is a certificate type. Once a value
 * reaches 100, a 500 ms delayed task clears isSaving and sets the overlay to match
 * mProgressVisible.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.SaveProgress
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.view.CircleProgressBar
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.rxbus.RxBus

class CaptureHintFragment : BaseMagicFragment() {
    private var mProgressVisible = false
    /**
     * Bound to the main looper, so the delayed reset touches views on the UI thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    var isSaving = false

    /**
     * Hiding also zeroes the bar, so the next save starts drawing from 0.
     */
    private fun updateUi(progressVisible: Boolean) {
        if (progressVisible) {
            view?.findViewById<RelativeLayout>(R.id.amsc_capture_hint_container)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<CircleProgressBar>(R.id.amsc_progress_bar)?.progress = 0
            view?.findViewById<RelativeLayout>(R.id.amsc_capture_hint_container)?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault()
                .register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_capture_hint, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault()
                .unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts the overlay hidden with an empty bar unless mProgressVisible is set.
        if (!mProgressVisible) {
            getView()?.findViewById<CircleProgressBar>(R.id.amsc_progress_bar)?.progress = 0
            getView()?.findViewById<RelativeLayout>(R.id.amsc_capture_hint_container)?.visibility = View.GONE
        }
    }

    @Keep
    @RxBusSubscribe
    fun updateProgress(progress: SaveProgress) {
        val previewParams = PreviewInfo

        // Certificate scans never show the overlay, and isSaving is left unchanged for them.
        if (previewParams.scanFileType == ScanFileType.CERTIFICATE || previewParams.scanFileType == ScanFileType.CERTIFICATING) {
            updateUi(false)
            return
        }
        isSaving = true
        view?.findViewById<RelativeLayout>(R.id.amsc_capture_hint_container)?.visibility = View.VISIBLE
        view?.findViewById<CircleProgressBar>(R.id.amsc_progress_bar)?.progress = progress.value
        // For example, values 40, 80, 100 keep the overlay up, and 500 ms after the 100 it hides
        // (while mProgressVisible is false). Every event at or above 100 posts its own delayed
        // reset.
        if (progress.value >= 100) {
            mHandler.postDelayed({
                isSaving = false
                updateUi(mProgressVisible)
            }, 500)
        }
    }

    companion object {
        const val TAG = "CaptureHintFragment"
    }
}
