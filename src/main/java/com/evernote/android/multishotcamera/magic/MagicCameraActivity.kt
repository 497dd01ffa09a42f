/*
 * Runs the multi-shot camera screen: it builds or restores the camera, tray and per-mode home
 * fragments, turns intent extras into the shared PreviewInfo.scanFileType and the auto-capture
 * flag, and holds the camera back until the privacy dialog is accepted. onCreate sets up the
 * fragments and ties a WebSocketService binding to whether an account is active.
 * initAfterCreateView registers three startup dialog interceptors on the global DialogChain, and
 * onDestroy clears them. onResume shows the privacy dialog and, when none is pending, applies the
 * intent and switches the scan type. Deleted images get one reusable undo snackbar whose text
 * cross-fades when it is shown again.
 */
package com.evernote.android.multishotcamera.magic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.ai.PdfAiHomeFragment
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment
import com.evernote.android.multishotcamera.magic.fragment.CertificateHomeFragment
import com.evernote.android.multishotcamera.magic.fragment.MagicTrayFragment
import com.evernote.android.multishotcamera.magic.fragment.PdfConvertHomeFragment
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment
import com.evernote.android.multishotcamera.magic.fragment.TableOcrHomeFragment
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment
import com.evernote.android.multishotcamera.magic.fragment.TranslateOcrHomeFragment
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.util.ActionBarUtils
import com.evernote.util.ScreenUtil
import com.evernote.util.ServiceLocator
import com.google.android.material.snackbar.Snackbar
import com.obnevio.selroria.home.IdPhotoHomeFragment
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.scannable.ad.HomepagePopupManager
import com.obnevio.websocket.service.WebSocketService
import dialog.DialogChain
import dialog.DialogInterceptor
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.LogForest
import com.evernote.android.arch.rx.scheduler.Schedulers as RxSchedulers
import app.service2.NoOpServiceConnection
import app.scan.getThemeColor

/**
 * Also acts as the privacy dialog's listener: agree() opens the camera and refuse() keeps the
 * blocking mask up.
 */
open class MagicCameraActivity : BaseMagicCameraActivity(), PrivacyAgreeListener {

    /**
     * Holds what PrivacyPolicy.showDialogInActivity returned; while true, onResume stops early so
     * the dialog is not shown twice and the intent is not applied yet.
     */
    private var privacyPolicyShow = false
    /**
     * Covers the preview while the policy still needs consent; a tap on it opens the dialog again.
     */
    private var mPrivacyPolicyMask: View? = null
    private var bottomTray: View? = null
    private var mAutoCaptureFragment: AutoCaptureFragment? = null

    private var mTrayHeightPort = 0
    private var mTrayWidthLand = 0
    private var mCaptureHintFragment: CaptureHintFragment? = null

    /**
     * Only one undo snackbar exists at a time; the dismiss callback sets this back to null so the
     * next delete builds a fresh one.
     */
    private var mUndoSnackbar: Snackbar? = null

    /**
     * Subscription to account changes made in onCreate; it is disposed in onDestroy.
     */
    private var mActiveAccountChangedDisposable: Disposable? = null

    companion object {
        /**
         * Intent extra keys and the tab values that handleIntent maps onto ScanFileType.
         */
        const val EXTRA_TAB_TYPE = "extra_tab_type"

        const val TAB_SCAN_FILE = "scanfile"
        const val TAB_PIC_TO_EXCEL = "picToExcel"
        const val TAB_OCR = "ocr"
        const val TAB_PDF_AI = "pdfAi"
        const val TAB_IDENTITY_PHOTO = "identity_photo"
        const val TAB_COLLAGE = "collage"
        const val TAB_TRANSLATE_OCR = "translate"
        const val TAB_PDF_CONVERT = "pdfconvert"
        const val TAB_ERASE_HANDWRITING = "erase_handwriting"
        const val TAB_CERTIFICATE = "certificate"

        const val EXTRA_MAGIC_MODE = "extra_magic_mode"
        @JvmStatic
        fun createCameraIntent(context: Context, tabType: String, magicMode: String): Intent {
            val intent = Intent(context, MagicCameraActivity::class.java)
            intent.putExtra(EXTRA_TAB_TYPE, tabType)
            intent.putExtra(EXTRA_MAGIC_MODE, magicMode)
            return intent
        }
    }

    /**
     * Applies the magic mode and the tab type passed in the intent extras.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            if (intent.hasExtra(EXTRA_MAGIC_MODE)) {
                // orEmpty turns a null extra into "", so a missing value also counts as not auto.
                val isAuto = intent.getStringExtra(EXTRA_MAGIC_MODE).orEmpty() == "auto"
                cameraActionsFragment.setExtraAuto(isAuto)
            }
            if (intent.hasExtra(EXTRA_TAB_TYPE)) {
                // Every tab switch through an intent first runs the tray's pending-delete
                // handling, even when the tab value is unknown.
                magicTrayFragment.handleDeleteOperation()
                // An unknown or empty tab value falls into else and leaves the previous
                // scanFileType unchanged.
                when (intent.getStringExtra(EXTRA_TAB_TYPE).orEmpty()) {
                    TAB_SCAN_FILE -> PreviewInfo.scanFileType = ScanFileType.COMMON
                    TAB_PIC_TO_EXCEL -> PreviewInfo.scanFileType = ScanFileType.TABLE_OCR
                    TAB_OCR -> PreviewInfo.scanFileType = ScanFileType.OCR_EXTRACT
                    TAB_PDF_AI -> PreviewInfo.scanFileType = ScanFileType.PDF_AI
                    TAB_IDENTITY_PHOTO -> PreviewInfo.scanFileType = ScanFileType.ID_PHOTO
                    TAB_COLLAGE -> PreviewInfo.scanFileType = ScanFileType.IMAGE_PUZZLE
                    TAB_TRANSLATE_OCR -> PreviewInfo.scanFileType = ScanFileType.TRANSLATE_OCR
                    TAB_PDF_CONVERT -> PreviewInfo.scanFileType = ScanFileType.PDF_CONVERT
                    TAB_ERASE_HANDWRITING -> PreviewInfo.scanFileType = ScanFileType.ERASE_WRITE
                    TAB_CERTIFICATE -> PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
                    else -> {}
                }
            }
        }
    }

    /**
     * Builds the startup dialogs as interceptors and adds them to DialogChain in the order guide,
     * restore, homepage popup.
     */
    private fun initDialogConfig() {
        // 指引弹窗
        val guideViewInterceptor =
            DialogInterceptor(needHandleDialog = {
                ScreenUtil.isTablet2().not() && PrefKeys.promptMainTakePhotoGuide.value && PreviewInfo.isCommonCapture()
            }, handleAction = {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    // The guide interceptor only applies on non-tablets when the guide preference
                    // is set and the capture is the common one.
                    LogForest.log(Log.INFO, null, null, "magic - " + "DialogConfig handle guideViewDialogHandler")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    // Runs on the main dispatcher through lifecycleScope, so the job is cancelled
                    // if the activity is destroyed first.
                    magicTrayFragment.initGuidePrompt()
                }
            })

        // 首页告知弹窗
        val homePagePopInterceptor =
            DialogInterceptor(needHandleDialog = {
                true
            }, handleAction = {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - " + "DialogConfig handle homePagePopDialogHandler")
                }
                HomepagePopupManager.showHomepagePopup()
            })

        // 恢复上次内容弹窗
        val restoreLastInterceptor =
            DialogInterceptor(needHandleDialog = { true }, handleAction = {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - " + "DialogConfig handle restoreLastDialogHandler")
                }
                magicTrayFragment.loadDataFromDb()
            })

        // DialogChain is reached statically and keeps its interceptors across instances, so
        // onDestroy clears them before a recreated activity adds them again.
        DialogChain
            .addInterceptor(guideViewInterceptor)
            .addInterceptor(restoreLastInterceptor)
            .addInterceptor(homePagePopInterceptor)
    }

    /**
     * The connection object and bound flag are set and cleared together by
     * start/stopWebSocketService.
     */
    private var mWebSocketServiceConnection: NoOpServiceConnection? = null
    private var mIsWebSocketServiceBound = false

    /**
     * Binds once per active account; the early returns make repeated calls harmless.
     */
    private fun startWebSocketService() {
        if (mIsWebSocketServiceBound) return
        if (!ServiceLocator.accountManager().hasActiveAccount()) return
        try {
            mWebSocketServiceConnection = NoOpServiceConnection()
            val serviceIntent = android.content.Intent(this, WebSocketService::class.java)
            // BIND_AUTO_CREATE creates the service if it is not running; bindService returning
            // false leaves the flag unset so a later call can retry.
            val bound = bindService(serviceIntent, mWebSocketServiceConnection!!, android.content.Context.BIND_AUTO_CREATE)
            if (bound) {
                mIsWebSocketServiceBound = true
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "MagicCameraActivity: WebSocketService started successfully")
                }
            } else {
                mWebSocketServiceConnection = null
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "MagicCameraActivity: Failed to bind WebSocketService")
                }
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, e, "MagicCameraActivity: Failed to start WebSocketService")
            }
            // An exception also leaves the flag false, so the next account change or create tries
            // again.
            mWebSocketServiceConnection = null
        }
    }

    /**
     * Does nothing unless a bind succeeded.
     */
    private fun stopWebSocketService() {
        if (!mIsWebSocketServiceBound) return
        mWebSocketServiceConnection?.let { conn ->
            try {
                unbindService(conn)
                // The flag is cleared only after unbindService returns; if it throws, the activity
                // still counts as bound and onDestroy will try again.
                mIsWebSocketServiceBound = false
                mWebSocketServiceConnection = null
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "MagicCameraActivity: WebSocketService stopped")
                }
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, e, "MagicCameraActivity: Failed to stop WebSocketService")
                }
            }
        }
    }

    /**
     * Shows the snackbar, then fades its text out over 150 ms, swaps in the new text and fades
     * back in over 150 ms.
     */
    private fun updateSnackbarText(snackbar: Snackbar?, text: String) {
        if (snackbar == null) {
            return
        }
        snackbar.show()
        // The snackbar is already shown at this point, so a missing text view only skips the
        // animation.
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text) ?: return
        // Cancelling the running fade makes the older end action see canceled=true and skip its
        // text change, so with two quick deletes only the last text is set.
        textView.animate().cancel()
        AnimatorCompat.from(textView)
            .withEndAction { canceled ->
                if (!canceled) {
                    textView.text = text
                    textView.animate().alpha(1f).setDuration(150)
                }
            }
            .alpha(0f)
            .setDuration(150)
    }

    /**
     * Closes the consent gate: the splash and mask go away and the camera preview starts here, not
     * in onResume.
     */
    override fun agree() {
        privacyPolicyShow = false
        hideSplashScreenView()
        mPrivacyPolicyMask?.visibility = View.GONE
        mCameraAdapter.openCameraAndStartPreview(false)
    }

    /**
     * All five conditions must hold; with the preview started, MAGIC state, auto-capture on, no
     * size limit, but one image still processing, the count is 1 and the result is false.
     */
    override fun canStartAutoCapture(): Boolean {
        val previewIsStarted = isPreviewStarted()
        val isMagic = mState == State.MAGIC
        val isAutoCaptureEnabled = isAutoCaptureEnabled()
        val hasProcessingImage = processingImageCount
        val reachedNoteSizeLimit = mStorageHelper.hasReachedNoteSizeLimit()
        val result = previewIsStarted && isMagic && isAutoCaptureEnabled &&
                hasProcessingImage == 0 && !reachedNoteSizeLimit
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "canStartAutoCapture $result")
        }
        // A second log line lists each condition only when auto-capture is refused.
        if (!result && LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "magic - " +
                        "canStartAutoCapture reason, preview started $previewIsStarted, state magic $isMagic, " +
                        "auto capture enabled $isAutoCaptureEnabled, processing image count $hasProcessingImage, " +
                        "reached not size limit $reachedNoteSizeLimit"
            )
        }
        return result
    }

    override fun changePreviewAndAdVisibility() {
        mCameraActionsFragment?.checkPreviewAndAdVisibility()
    }

    override fun getAutoCaptureFragment(): AutoCaptureFragment? {
        return mAutoCaptureFragment
    }

    override fun getBottomTray(): View? {
        return bottomTray
    }

    override fun getCaptureHintFragment(): CaptureHintFragment? {
        return mCaptureHintFragment
    }

    /**
     * Looks up a string resource by its name; "amsc_undo" gives its localized text, a name with no
     * resource (id 0) is returned as given, and null gives null.
     */
    protected open fun getStringResourceByName(aString: String?): String? {
        if (aString == null) {
            return null
        }
        val resId = resources.getIdentifier(aString, "string", packageName)
        if (resId == 0) {
            return aString
        }
        return getString(resId)
    }

    /**
     * 初始化一些 view
     */
    override fun initAfterCreateView(rootView: View?) {
        // The base setup runs first so the root view is ready before the mask and tray are looked
        // up.
        super.initAfterCreateView(rootView)
        mPrivacyPolicyMask = rootView?.findViewById(R.id.privacy_policy_mask)
        bottomTray = rootView?.findViewById(R.id.amsc_tray_container)
        // Lets the user reopen a dismissed privacy dialog by tapping the mask.
        mPrivacyPolicyMask?.setOnClickListener {
            privacyPolicyShow = PrivacyPolicy.showDialogInActivity(this, this)
        }
        initDialogConfig()
    }

    /**
     * Needs both device capability and the user setting from the app helper.
     */
    override fun isAutoCaptureEnabled(): Boolean {
        return AutoCaptureCapable.isCapable() &&
                mEvernoteAppHelper.isAutoCaptureEnabled
    }

    /**
     * on activity create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Documents are initialized before any fragment is created or restored.
        MagicPresenter.getInstance(this.application).initDocuments()
        val bottomNavHeight = ViewUtil.getNavBarHeight(this, true)
        val bottomNavHeightVertical = ViewUtil.getNavBarHeight(this, false)
        val trayHeight = resources.getDimension(R.dimen.amsc_magic_tray_height)
        // max(a,b)-b equals max(a-b,0): with tray 200, bottomNavHeight 0 and
        // bottomNavHeightVertical 48, the portrait height is 248 and the landscape width stays
        // 200.
        mTrayHeightPort = trayHeight.toInt() + bottomNavHeightVertical.coerceAtLeast(bottomNavHeight) - bottomNavHeight
        mTrayWidthLand = trayHeight.toInt() + bottomNavHeight.coerceAtLeast(bottomNavHeightVertical) - bottomNavHeightVertical

        // A null bundle means a fresh start, so the fragments are created; otherwise the
        // FragmentManager has restored them and they are found by tag.
        if (savedInstanceState == null) {
            mAutoCaptureFragment = AutoCaptureFragment()
            mCameraActionsFragment = CameraActionsFragment()
            mCaptureHintFragment = CaptureHintFragment()
            mCameraCaptureFragment = CameraCaptureFragment()
            certificateHomeFragment = CertificateHomeFragment()
            pdfConvertHomeFragment = PdfConvertHomeFragment()
            idPhotoFragment = IdPhotoHomeFragment()
            pdfAiHomeFragment = PdfAiHomeFragment()
            tableOcrHomeFragment = TableOcrHomeFragment()
            translateOcrHomeFragment = TranslateOcrHomeFragment()
            val sonyFragment = SonyFragment()
            val cameraSettingsFragment = CameraSettingsFragment()
            val trackingFragment = TrackingFragment()
            mMagicTrayFragment = MagicTrayFragment()

            // The tags given here must match the findFragmentByTag lookups below, or a restored
            // activity gets null fields; the certificate, PDF convert, ID photo, table OCR and
            // translate homes start hidden.
            supportFragmentManager.beginTransaction()
                //在preview上的fragment
                .add(R.id.amsc_preview_container, mAutoCaptureFragment!!, "AutoCaptureFragment")
                .add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                .add(R.id.amsc_preview_container, sonyFragment, "SonyFragment")
                .add(R.id.amsc_preview_container, certificateHomeFragment, "CertificateHomeFragment")
                .add(R.id.amsc_preview_container, pdfConvertHomeFragment, "PdfConvertHomeFragment")
                .add(R.id.amsc_preview_container, idPhotoFragment, "PhotoHomeFragment")
                .add(R.id.amsc_preview_container, pdfAiHomeFragment, "PdfAiHomeFragment")
                .add(R.id.amsc_preview_container, tableOcrHomeFragment, "TableOcrHomeFragment")
                .add(R.id.amsc_preview_container, translateOcrHomeFragment, "TranslateOcrHomeFragment")
                .hide(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(idPhotoFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)

                //在preview上面layout中的
                .add(R.id.amsc_preview_container_top, mCaptureHintFragment!!, "CaptureHintFragment")

                //不在layout中的，位置并不重要
                .add(cameraSettingsFragment, "CameraSettingsFragment")
                .add(mCameraCaptureFragment, "CameraCaptureFragment")
                .add(trackingFragment, "TrackingFragment")
                //底部tab
                .add(R.id.amsc_tray_container, mMagicTrayFragment, "MagicTrayFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()

        } else {
            /*
             * The fragments were recreated automatically, so we reuse them
             * by looking them up by tag instead of creating new ones.
             */
            mAutoCaptureFragment = supportFragmentManager
                .findFragmentByTag("AutoCaptureFragment") as AutoCaptureFragment?
            mCameraActionsFragment = supportFragmentManager
                .findFragmentByTag("CameraActionsFragment") as CameraActionsFragment?
            mCaptureHintFragment = supportFragmentManager
                .findFragmentByTag("CaptureHintFragment") as CaptureHintFragment?
            mCameraCaptureFragment =
                supportFragmentManager.findFragmentByTag("CameraCaptureFragment") as CameraCaptureFragment?
            pdfConvertHomeFragment =
                supportFragmentManager.findFragmentByTag("PdfConvertHomeFragment") as PdfConvertHomeFragment?
            idPhotoFragment = supportFragmentManager.findFragmentByTag("PhotoHomeFragment") as IdPhotoHomeFragment?
            mMagicTrayFragment = supportFragmentManager.findFragmentByTag("MagicTrayFragment") as MagicTrayFragment?
            certificateHomeFragment =
                supportFragmentManager.findFragmentByTag("CertificateHomeFragment") as CertificateHomeFragment?
            pdfAiHomeFragment = supportFragmentManager.findFragmentByTag("PdfAiHomeFragment") as PdfAiHomeFragment?
            tableOcrHomeFragment =
                supportFragmentManager.findFragmentByTag("TableOcrHomeFragment") as TableOcrHomeFragment?
            translateOcrHomeFragment =
                supportFragmentManager.findFragmentByTag("TranslateOcrHomeFragment") as TranslateOcrHomeFragment?
        }

        // Runs on both the fresh and restored paths.
        initShowBeginCertificateFragment()
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            startWebSocketService()
        }
        // Follows the account on the main thread: binds the service when an account becomes active
        // and unbinds when none is left.
        mActiveAccountChangedDisposable = ServiceLocator.accountManager().getAccountChanges()
            .observeOn(RxSchedulers.mainThread())
            .subscribe {
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    if (!mIsWebSocketServiceBound) startWebSocketService()
                } else {
                    stopWebSocketService()
                }
            }
    }

    /**
     * Clears the global interceptors, stops the account subscription so it cannot call into a
     * destroyed activity, and unbinds the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogChain.clearInterceptors()
        mActiveAccountChangedDisposable?.dispose()
        mActiveAccountChangedDisposable = null
        stopWebSocketService()
    }

    /**
     * A reused activity applies the new intent's mode and tab at once.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Mask visibility follows PrivacyPolicy.needsDialog on each resume, before the early return.
     */
    override fun onResume() {
        super.onResume()
        mPrivacyPolicyMask?.visibility =
            if (PrivacyPolicy.needsDialog()) View.VISIBLE else View.GONE
        if (privacyPolicyShow) {
            return
        }
        // The intent is applied and the scan type changed only when no privacy dialog is showing.
        privacyPolicyShow = PrivacyPolicy.showDialogInActivity(this, this)
        handleIntent(intent)
        // CERTIFICATING is excluded, so a certificate flow already in progress is not switched
        // here.
        if (PreviewInfo.scanFileType != ScanFileType.CERTIFICATING) {
            changeCurrentScanType(PreviewInfo.scanFileType)
        }
    }

    /**
     * Refusal keeps the camera closed and the mask visible so a tap can ask again.
     */
    override fun refuse() {
        privacyPolicyShow = false
        mPrivacyPolicyMask?.visibility = View.VISIBLE
    }

    override fun setStatusBarColor() {
        ActionBarUtils.makeStatusBarTransparent(this)
    }

    /**
     * Returns true whatever flare and show are.
     */
    override fun showFle(flare: Boolean, show: Boolean): Boolean {
        return true
    }

    /**
     * The first delete creates a 3000 ms snackbar; a delete while it is visible reuses it, resets
     * the duration, rebinds undo to the new image and cross-fades the text.
     */
    fun showUndoOptionImage(image: Image) {
        // Quantity string for a single deleted image
        val undoString = resources.getQuantityString(R.plurals.amsc_image_deleted, 1, 1)
        if (mUndoSnackbar == null) {
            mUndoSnackbar = Snackbar.make(
                findViewById<View>(android.R.id.content), undoString,
                3000
            )
                .setActionTextColor(getThemeColor(R.attr.accentGreen))
                .setAction(R.string.amsc_undo) { mMagicTrayFragment?.undoDelete(image) }
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(snackbar: Snackbar, dismissEvent: Int) {
                        mUndoSnackbar = null
                    }
                })
            mUndoSnackbar?.show()
        } else {
            mUndoSnackbar?.duration = 3000
            // Rebinding means undo restores only the most recently deleted image.
            mUndoSnackbar?.setAction(R.string.amsc_undo) { mMagicTrayFragment?.undoDelete(image) }
            updateSnackbarText(mUndoSnackbar, undoString)
        }
    }

    /**
     * Layout inflated as the activity's content.
     */
    override fun getContentView(): Int {
        return R.layout.amsc_activity_magic_camera
    }
}
