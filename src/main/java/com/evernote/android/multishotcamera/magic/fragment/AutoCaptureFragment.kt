/*
 * Runs the auto-capture overlay on the camera preview. A PageCamFrameCallback feeds an
 * auto-capture consumer and a glare-detection consumer, and their callbacks do their work on the
 * main thread through BlockingMainThreadResult to start a capture or show education hints.
 * checkState decides whether auto capture is on from a stored preference, the scan type's autoCrop
 * flag, the activity's storage check and preview visibility, then shows or hides the frame and the
 * finding hint according to mState. State changes and a shown preview reset the page-cam history
 * through a task, whose result calls checkState again. setQuad checks and maps each detected quad,
 * then hands it to the frame on the UI thread.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.logging.LogForest
import com.evernote.android.camera.PreviewMapper
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.analyze.AutoCaptureConsumer
import com.evernote.android.multishotcamera.analyze.GlareDetectionConsumer
import com.evernote.android.multishotcamera.analyze.PageCamFrameCallback
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.multishotcamera.magic.view.AutoCaptureFrame
import com.evernote.android.multishotcamera.task.ResetPageCamTask
import com.evernote.android.multishotcamera.util.BlockingMainThreadResult
import com.evernote.android.pagecam.PageCamQuad
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.obnevio.scannable.R
import net.vrallev.android.task.TaskResult

class AutoCaptureFragment : BaseMagicFragment() {

    /**
     * Created in onCreate and null before that; checkState keeps its enabled flag equal to the
     * consumer's.
     */
    private var mPageCamFrameCallback: PageCamFrameCallback? = null
    /**
     * Set on each auto capture, true only while the storage helper reports the note size limit has
     * not been reached.
     */
    var mComputeDocumentPreview: Boolean = false
    /**
     * Becomes true 4000 ms after the latest auto capture or hint-shown event, and goes back to
     * false each time that timer restarts.
     */
    var showFinding = false

    private val mAutoCaptureConsumer = AutoCaptureConsumer(object : AutoCaptureConsumer.Callback {

        // Returns true only when an activity exists and can capture; the capture is started with
        // both flags false, otherwise the cancellation is logged and false returned.
        override fun onAutoCapture(): Boolean {
            return object : BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                override fun runTask(): Boolean? {
                    if (mActivity != null && mActivity!!.canCapture()) {
                        // Decided before onCapturePressed so the value reflects storage as it was
                        // before this capture.
                        mComputeDocumentPreview = !mActivity!!.storageHelper.hasReachedNoteSizeLimit()

                        mActivity!!.onCapturePressed(false, false)
                        showFinding = false
                        // The pending runnable is removed before posting, so only one timer is
                        // pending and each new capture pushes the hint back a full 4000 ms.
                        view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.removeCallbacks(mShowFinding)
                        view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.postDelayed(mShowFinding, 4000)

                        return true
                    } else {
                        val log = LogForest
                        if (log.isLoggable(Log.INFO, null)) {
                            log.log(Log.INFO, null, null, "magic - " + "Auto capture was canceled on the UI thread")
                        }
                        return false
                    }
                }
            }.resultBoxed
        }

        // Only visible == true restarts the finding timer; false changes nothing.
        override fun onHintVisibilityChanged(visible: Boolean) {
            object : BlockingMainThreadResult<Void>() {
                override fun runTask(): Void? {
                    if (visible) {
                        showFinding = false
                        view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.removeCallbacks(mShowFinding)
                        view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.postDelayed(mShowFinding, 4000)
                    }
                    return null
                }
            }.result
        }
    })

    /**
     * The same instance is passed to both postDelayed and removeCallbacks, which is what lets
     * removeCallbacks cancel the pending post.
     */
    val mShowFinding = Runnable { showFinding = true }

    /**
     * Both callbacks go to the activity's showFle, with true for flare and false for quad
     * confidence, and report false when there is no activity.
     */
    private val mGlareDetectionConsumer = GlareDetectionConsumer(object : GlareDetectionConsumer.StateChangeCallback {
        private fun showFle(flare: Boolean, show: Boolean): Boolean {
            return object : BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                override fun runTask(): Boolean? {
                    return mActivity != null && mActivity!!.showFle(flare, show)
                }
            }.resultBoxed
        }

        override fun flareStateChanged(showEducation: Boolean): Boolean {
            return showFle(true, showEducation)
        }

        override fun quadConfidenceChanged(showEducation: Boolean): Boolean {
            return showFle(false, showEducation)
        }
    })

    /**
     * noPermission is true when the camera permission is held, so the splash icon is hidden with
     * the permission and shown without it.
     */
    private fun changeIconVisibility(){
        val noPermission = PermissionManager.get().hasPermission(Permission.CAMERA)

        if(noPermission) {
            view?.findViewById<TextView>(R.id.amsc_capture_splash_icon)?.visibility = View.GONE
        } else{
            view?.findViewById<TextView>(R.id.amsc_capture_splash_icon)?.visibility = View.VISIBLE
        }
    }

    /**
     * Auto capture is on only when all three checks pass; for example, with the preference on,
     * autoCrop true and enough storage but the preview hidden, both the callback and the consumer
     * are disabled.
     */
    private fun checkState() {
        val isMagicModeEnabled = MagicPref.getBoolean(mActivity, "WAS_MAGIC_MODE", false) && PreviewInfo.scanFileType.autoCrop
        val isStorageSpaceEnough = mActivity != null && mActivity!!.canStartAutoCapture()
        val enable = isMagicModeEnabled && isStorageSpaceEnough && !isPreviewHidden

        mPageCamFrameCallback?.isEnabled = enable
        mAutoCaptureConsumer.isEnabled = enable

        if(enable){
            // The !! requires the view to exist whenever auto capture is enabled.
            view?.findViewById<TextView>(R.id.amsc_capture_splash_icon)!!.visibility = View.GONE
        }

        // Runs after the enable branch, so the permission check decides the icon's final
        // visibility.
        changeIconVisibility()

        if (mState == State.MAGIC || mState == State.CAPTURING_MAGIC) {
            view?.findViewById<AutoCaptureFrame>(R.id.amsc_auto_capture_frame)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<AutoCaptureFrame>(R.id.amsc_auto_capture_frame)?.visibility = View.GONE
            // Clearing the quad keeps a stale outline from reappearing the next time the frame is
            // shown.
            view?.findViewById<AutoCaptureFrame>(R.id.amsc_auto_capture_frame)?.setQuad(null)
            view?.findViewById<LinearLayout>(R.id.amsc_auto_capture_finding)?.visibility = View.GONE
        }
    }

    /**
     * Does nothing when detached; the task's result arrives in onPageCamReset through the shared
     * id "resetPageCam".
     */
    private fun resetPageCamHistory() {
        if (getActivity() != null) {
            ResetPageCamTask().start(this, "resetPageCam")
        }
    }

    override fun onConfigurationChangedExtension(newConfig: Configuration) {
        super.onConfigurationChangedExtension(newConfig)

        checkState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! requires the fragment to have an activity by onCreate.
        mPageCamFrameCallback = PageCamFrameCallback(
                mActivity, mActivity!!.magicIntent, mAutoCaptureConsumer, mGlareDetectionConsumer)

        // RenderScript is turned off only when the intent disables it; otherwise the callback
        // keeps its own setting.
        if (!mActivity!!.magicIntent.isRenderScriptEnabled) {
            mPageCamFrameCallback?.setRenderScriptEnabled(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_fragment_auto_capture, container, false)
    }

    override fun onDestroyView() {
        // Detaches the fragment from the consumer before its view goes away, pairing with
        // onViewCreated.
        mAutoCaptureConsumer.setAutoCaptureFragment(null)

        super.onDestroyView()
    }

    @TaskResult(id = "resetPageCam")
    fun onPageCamReset(ignore: Void?) {
        val log = LogForest
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "magic - " + "onPageCamReset")
        }

        checkState()
    }

    /**
     * Hiding re-runs checkState at once so auto capture stops; showing resets the history first
     * and checkState runs only when the reset task reports back.
     */
    override fun onPreviewHidden(hidden: Boolean) {
        if (hidden) {
            checkState()
        } else {
            resetPageCamHistory()
        }
    }

    override fun onResume() {
        super.onResume()

        // Rechecks on resume because the camera permission can change while the fragment is
        // paused.
        changeIconVisibility()
    }

    override fun onStateChangeExtension(newState: State, oldState: State) {
        // PREVIEW_STOPPED, CAPTURING_MAGIC and CAPTURING_USER always reset; MANUAL and SELFIE
        // reset only when leaving MAGIC.
        when (newState) {
            State.PREVIEW_STOPPED -> resetPageCamHistory()
            State.CAPTURING_MAGIC -> resetPageCamHistory()
            State.CAPTURING_USER -> resetPageCamHistory()
            State.MANUAL -> {
                if (oldState == State.MAGIC) {
                    resetPageCamHistory()
                }
            }
            State.SELFIE -> {
                if (oldState == State.MAGIC) {
                    resetPageCamHistory()
                }
            }
            else -> {
            }
        }

        // Runs for every transition, including states that need no reset.
        checkState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers this fragment with the consumer, pairing with the detach in onDestroyView.
        mAutoCaptureConsumer.setAutoCaptureFragment(this)
    }

    /**
     * buffer is stored on the frame as newQuadTime; a cropped quad must map through PreviewMapper
     * or it is recycled and dropped here, while uncropped or null quads go on unmapped.
     */
    fun setQuad(quad: PageCamQuad?, buffer: Long) {
        if (mActivity == null) {
            return
        }

        if (quad != null) {
            val cropped = quad.isCropped(view?.findViewById(R.id.amsc_auto_capture_frame))

            if (cropped) {
                val mappingAvailable = PreviewMapper.getInstance().mapBounds(quad)

                if (!mappingAvailable) {
                    val log = LogForest
                    if (log.isLoggable(Log.INFO, null)) {
                        log.log(Log.INFO, null, null, "magic - " + "transformation failed")
                    }

                    quad.recycle()
                    return
                }
            }
        }

        mActivity?.runOnUiThread {
            // The fragment may be detached by the time this runnable runs.
            if (!isAdded) {
                return@runOnUiThread
            }

            // Null when quad is null, which gives discardQuad false and clears the frame with a
            // null quad.
            val validQuad = quad?.isCropped(view?.findViewById(R.id.amsc_auto_capture_frame))
            // A valid quad is not shown once auto capture has been disabled
            val discardQuad: Boolean

            // For example, a cropped quad arriving after checkState disabled the consumer is
            // replaced by null, so no outline is drawn.
            if (validQuad == true && !mAutoCaptureConsumer.isEnabled) {
                val log = LogForest
                if (log.isLoggable(Log.INFO, null)) {
                    log.log(Log.INFO, null, null, "magic - " + "was valid quad, but consumer already disabled")
                }

                discardQuad = true
            } else {
                discardQuad = false
            }

            // The time is set before the quad is handed to the frame.
            view?.findViewById<AutoCaptureFrame>(R.id.amsc_auto_capture_frame)?.newQuadTime = buffer
            view?.findViewById<AutoCaptureFrame>(R.id.amsc_auto_capture_frame)?.setQuad(if (discardQuad) null else quad)

            // The frame copies the corners, so the quad goes back to the pool, shown or not.
            quad?.recycle()
        }
    }

    companion object {

        /**
         * Tag string for this fragment.
         */
        const val TAG = "AutoCaptureFragment"
    }
}
