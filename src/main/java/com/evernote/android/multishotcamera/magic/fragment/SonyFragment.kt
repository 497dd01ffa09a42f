/*
 * Decides from the launching intent whether the camera was opened by the Sony camera add-on, and
 * only then inflates a Sony layout, reveals the activity's Sony container and wraps that container
 * in a SonyHelperDevice. A tap on the fragment's image view opens the Sony mode menu and hides the
 * preview. Selecting or finishing a mode, or pressing back while the menu is open, goes through
 * close(), which shuts the menu and shows the preview again. mStartedBySony is set in onCreate,
 * before onCreateView and onViewCreated read it, and mSonyHelper exists from onViewCreated until
 * onDestroy.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.logging.LogForest
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.SonyHelper
import com.evernote.android.multishotcamera.SonyHelperDevice

class SonyFragment : BaseMagicFragment() {
    /**
     * Null unless the fragment was started by Sony and its view was created, and null again after
     * onDestroy; every use goes through a safe call.
     */
    private var mSonyHelper: SonyHelper? = null
    private var mStartedBySony = false

    override fun onBackPressed(): Boolean {
        // run is inline, so the return inside it leaves onBackPressed itself and consumes the back
        // press only while the menu is open. The qualified close() calls the fragment's method,
        // which also restores the preview, rather than the helper's own close.
        mSonyHelper?.run {
            if (isOpened) {
                this@SonyFragment.close()
                return true
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mStartedBySony = isSonyIntent(mActivity.intent)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onCreate()::mStartedBySony = $mStartedBySony")
        }
        if (mStartedBySony && LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onCreate()::started by sony Intent")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // don't show the container if it wasn't launched from SONY
        val contentView = if (mStartedBySony) {
            inflater.inflate(R.layout.amsc_fragment_sony, container, false)
        } else {
            null
        }

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onCreateView()::contentView = $contentView")
        }
        return contentView
    }

    override fun onDestroy() {
        mSonyHelper?.release()
        // Clearing the field after release makes a later back press fall through to false instead
        // of touching a released helper.
        mSonyHelper = null

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (mStartedBySony) {
            // Attach the container view to SonyHelper to be able to open the menu
            val sonyContainer = mActivity.findViewById<View>(R.id.amsc_sony_container) as ViewGroup
            sonyContainer.visibility = View.VISIBLE
            mSonyHelper = SonyHelperDevice(
                    mActivity,
                    sonyContainer,
                    MyOnModeSelectListener(),
                    MyOnModeFinishListener()
            )
        }

        // Opens the Sony mode menu and hides the preview
        view.findViewById<View>(R.id.amsc_imageView).setOnClickListener {
            mSonyHelper?.open("Evernote")
            mActivity.onPreviewHidden(true)
        }
    }

    private inner class MyOnModeSelectListener : SonyHelper.SonyOnModeSelectListener {
        override fun onModeSelect(modeName: String) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - MyOnModeFinishListener.onModeSelect()")
            }
            close()
        }
    }

    private inner class MyOnModeFinishListener : SonyHelper.SonyOnModeFinishListener {
        override fun onModeFinish() {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - MyOnModeFinishListener.onModeFinish()")
            }
            close()
        }
    }

    private fun close() {
        mSonyHelper?.close()
        mActivity.onPreviewHidden(false)
    }

    companion object {
        private const val EXTRA_SONY_INTENT = "com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE"
        private const val EXTRA_SONY_INTENT_V2 = "com.sonyericsson.camera.intent.extra.CAPTURING_MODE"
        private const val EXTRA_SONY_SUBJECT_WIDGET = "CameraWidget"

        const val TAG = "SonyFragment"

        /**
         * True only when the Sony class is available and the extras hold either capturing-mode
         * key, or EXTRA_SUBJECT equals the widget subject ignoring case. For example, a subject of
         * "camerawidget" matches, while a null intent or null extras yields false.
         */
        fun isSonyIntent(intent: Intent?): Boolean {
            var result = false
            if (intent != null && SonyHelperDevice.SONY_CLASS_AVAILABLE) {
                val extras = intent.extras
                if (extras != null) {
                    if (extras.containsKey(EXTRA_SONY_INTENT)
                            || extras.containsKey(EXTRA_SONY_INTENT_V2)
                            || EXTRA_SONY_SUBJECT_WIDGET.equals(extras.getString(Intent.EXTRA_SUBJECT), true)) {
                        result = true
                    }
                }
            }

            return result
        }
    }
}
