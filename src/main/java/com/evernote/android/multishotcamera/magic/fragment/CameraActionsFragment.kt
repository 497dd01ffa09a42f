/*
 * Runs the camera screen's on-screen controls: taps and pinches on the preview, the header buttons
 * (profile, membership badge, flash, import, more settings), the latest-capture thumbnail with its
 * delete button, and album or PDF imports. Clicks go through onClick into popups whose callbacks
 * write camera settings or preferences. Camera-state callbacks decide whether the tray fragment's
 * capture button is shown, hidden after a delay, or disabled. Most branches read the shared
 * PreviewInfo.scanFileType and PreviewInfo.imagesCount, and a main-looper Handler runs delayed and
 * cross-thread UI work. The fragment registers with RxBus in onCreateView and unregisters in
 * onDestroyView, and receives the signed-in user and album selections as sticky events.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.camera.CameraController
import com.evernote.android.camera.CameraSettings
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.AddDocumentCallback
import com.evernote.android.multishotcamera.AddImageCallback
import com.evernote.android.multishotcamera.DeleteCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.ZoomController
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.redesign.CameraFlashPopup
import com.evernote.android.multishotcamera.magic.redesign.ImportImagePopup
import com.evernote.android.multishotcamera.magic.redesign.MoreSettingPopup
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.multishotcamera.ui.CameraAdapter
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.AutoFocusView
import com.evernote.android.multishotcamera.view.SplashScreenView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.login.LoginHelper
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ServiceLocator
import com.evernote.util.IntentUriUtil
import com.evernote.util.ToastUtils
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.MagicMineActivity
import com.obnevio.scannable.R.id
import com.obnevio.scannable.ScannableTracker
import com.obnevio.scannable.ad.CornerMarkBanner

import avatar.AvatarNameBinder
import app.update.ScannableChannelChecker
import display.ScreenUtils
import payment.FeatureCatalog
import app.logging.LogForest
import scannable.access.ScannerActions
import app.user.ProfileManager
import com.obnevio.rxbus.RxBus
import scanner.user.ScannerUserManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Containing functions of actions in camera page, for example, clicking on preview or gallery
 */
@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate", "LeakingThis", "SetTextI18n")
open class CameraActionsFragment : BaseMagicFragment(), View.OnClickListener, ProfileManager.AvatarListener
{
    private var mSplashScreenView: SplashScreenView? = null
    // Cached result of useMagicMode(), refreshed by changeMagicMode() and combined with the camera
    // facing in canStartMagicMode().
    private var mMagicModeEnabled = false
    // Seeded from the magic-mode preference in onCreate; while true, every onPreviewStartedUi
    // re-runs changeMagicMode so the camera state follows the preference once a preview is
    // running.
    private var isExtraAuto = false
    // Bound to the main looper, so anything posted here (auto-hide of the capture button, closing
    // the settings popup, flash icon updates, the delayed avatar refresh) touches views on the UI
    // thread even when it was posted from a camera or worker thread.
    private val mHandler = Handler(Looper.getMainLooper())
    // Kept as one instance so showCaptureButton(hideLater) can cancel a pending hide with
    // removeCallbacks before posting a new one.
    private val mHideCaptureButton = Runnable { hideCaptureButton() }
    // Closes whichever popup moreSettingPopup holds when it runs, one second after a choice;
    // runCatching swallows any exception thrown while checking or dismissing it.
    private val hideMoreSettingPopupRunnable = Runnable {
        runCatching {
            if (moreSettingPopup?.isShowing == true) {
                moreSettingPopup?.dismiss()
            }
        }
    }
    // Only one loading dialog is tracked: showProgressDialog overwrites this reference and
    // hideProgressDialog clears it after a dismissal.
    private var mProgressDialog: OcrLoadingDialog? = null
    private var moreSettingPopup: MoreSettingPopup? = null

    // Goldfish
    private var mGoldfishWidgetManager: CornerMarkBanner? = null
    // Set when an erase-write import had to start login first; the 865 branch of onActivityResult
    // checks and clears it, then resumes the album import.
    private var isEraseWriteLoginFromAlbum = false

    // Multi-finger gestures zoom only in MANUAL or SELFIE state, creating the ZoomController on
    // first use; every other event, including multi-touch in other states, goes to the tap
    // detector. It always returns true so the root view keeps receiving the rest of the gesture.
    @SuppressLint("ClickableViewAccessibility")
    private val mPreviewOnTouchListener = View.OnTouchListener { _, event ->
        if (event.pointerCount > 1 && (mState == State.MANUAL || mState == State.SELFIE)) {
            if (mZoomController == null) {
                mZoomController = ZoomController(mActivity)
            }
            mZoomController?.processTouchEvent(event)
            return@OnTouchListener true
        }
        if (mTapGestureDetector == null) {
            mTapGestureDetector = GestureDetector(mActivity, mTapOnGestureListener)
        }
        mTapGestureDetector?.onTouchEvent(event)
        return@OnTouchListener true
    }
    private var mTapGestureDetector: GestureDetector? = null
    private var mZoomController: ZoomController? = null
    // A confirmed single tap first asks autoFocus to focus at the tap point; when that focus is
    // not requested and the state is MAGIC, the capture button is shown and a hide is scheduled.
    private val mTapOnGestureListener = object: GestureDetector.SimpleOnGestureListener()
    {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!autoFocus(e.x, e.y)) {
                if (mState == State.MAGIC) {
                    showCaptureButton(true)
                }
            }
            return true
        }
    }
    // Guards the one-time registration of mFocusTouchCallback with the camera adapter, done on the
    // first autoFocus call.
    private var mSetPreference: Boolean = false
    // Forwards focus events from the camera adapter to the AutoFocusView overlay; the view is
    // looked up on each call, so after the fragment's view is gone the calls do nothing.
    private val mFocusTouchCallback = object: CameraAdapter.FocusTouchCallback {
        override fun onTouch(x: Float, y: Float, width: Int, height: Int) {
            view?.findViewById<AutoFocusView>(R.id.amsc_auto_focus)?.onTouch(x, y)
        }

        override fun onFocus(focusOpen: Boolean, success: Boolean) {
            val focusView: AutoFocusView? = view?.findViewById(R.id.amsc_auto_focus)
            focusView?.onFocus(focusOpen)
        }

        // Cancelling is drawn the same way as a finished focus, by routing to onFocus with
        // focusOpen false.
        override fun onCancelFocus() {
            onFocus(false, true)
        }
    }

    // Dispatches on view id, so this one listener serves every button wired in onViewCreated and
    // initPreviewAndAd.
    override fun onClick(view: View) {

        when (view.id) {
            R.id.camera_me -> {
                ScannableTracker.trackEvent("index", "click_me", ScannableTracker.getTrackLabel())
                PreviewInfo.isExpunge.set(false)
                activity?.let {
                    val intent = MagicMineActivity.launchIntent(it)
                    // Launched through the host activity with request code 857, the same code
                    // onActivityResult below answers by refreshing preview and banner visibility.
                    it.startActivityForResult(intent, 857)
                    it.overridePendingTransition(R.anim.amsc_slide_in_bottom, R.anim.amsc_slide_out_bottom)
                }
            }
            R.id.camera_user_level -> {
                ScannableTracker.trackEvent("index", "click_pro", ScannableTracker.getTrackLabel())
                // Advanced users open their benefits page with the slide-up transition; everyone
                // else goes to the payment offer tagged with the source string.
                if (ScannerActions.isAdvancedUser()) {
                    FeatureCatalog.openEquityPage(mActivity)
                    mActivity.overridePendingTransition(R.anim.amsc_slide_in_bottom, R.anim.amsc_slide_out_bottom)
                } else {
                    ScannerActions.openPaymentWithOffer(mActivity, "redesign_home_me")
                }
            }
            R.id.camera_flash -> {
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "click_flashlight", "")
                showFlashPopup()
            }
            R.id.camera_import -> {
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "click_import", "")
                showImportPopup()
            }
            R.id.camera_more -> {
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "click_more", "")
                showMoreSettingPopup()
            }
            R.id.amsc_preview_img -> {
                trackEvent("click_photo")
                // Opens the follow-up screen for the current scan type. OCR extract and
                // erase-write accept up to 20 images: with 20 the screen opens, with 21 the limit
                // toast appears instead. Scan types not listed ignore the tap.
                when (PreviewInfo.scanFileType) {
                    ScanFileType.COMMON -> mActivity.launchGallery()
                    ScanFileType.OCR_EXTRACT -> if (PreviewInfo.imagesCount <= 20) {
                        mActivity.launchOcrExtract()
                    } else {
                        ToastUtils.showText(
                            resources.getString(
                                R.string.album_toast_ocr_limit,
                                20.toString()
                            ), Toast.LENGTH_SHORT
                        )
                    }
                    ScanFileType.IMAGE_PUZZLE -> mActivity.launchImagePuzzle()
                    ScanFileType.ERASE_WRITE -> if (PreviewInfo.imagesCount <= 20) {
                        mActivity.launchEraseWrite()
                    } else {
                        ToastUtils.showText(
                            resources.getString(
                                R.string.album_toast_ocr_limit,
                                20.toString()
                            ), Toast.LENGTH_SHORT
                        )
                    }
                    else -> {
                    }
                }
            }
            R.id.amsc_preview_delete_img -> {
                trackEvent("photo_click_delete")
                deleteImage()
            }
        }
    }

    private fun hideCaptureButton() {
        mActivity.magicTrayFragment?.hideCaptureButton()
    }

    private fun trackEvent(event: String) {
        ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), event, "")
    }

    // Does nothing until the preview has started and camera settings exist. A null flash mode is
    // offered as OFF. The flash button gets a highlighted background while the popup is open, the
    // dismiss callback clears it, and a chosen mode flows to handleChangeFlashMode.
    private fun showFlashPopup() {
        val cameraSettings: CameraSettings? = mCameraHolder.cameraSettings
        if (isPreviewStarted && cameraSettings != null) {
            val flashMode = cameraSettings.flashMode
            val current = if (flashMode == null) CameraSettings.FlashMode.OFF else flashMode

            view?.findViewById<AppCompatImageView>(R.id.camera_flash)?.setBackgroundResource(R.drawable.amsc_camera_preview_operation_shape)
            val cameraFlashPopup = CameraFlashPopup(mActivity, current)
            cameraFlashPopup.setDismissCallback {
                view?.findViewById<AppCompatImageView>(R.id.camera_flash)?.setBackgroundResource(0)
            }
            cameraFlashPopup.setClickCallback {
                handleChangeFlashMode(it)
                return@setClickCallback
            }
            // Anchored under the flash button with a 5 dp vertical gap converted to pixels for
            // this device.
            cameraFlashPopup.showAsDropDown(view?.findViewById(R.id.camera_flash), 0, UiUtil.dip2px(mActivity, 5f), Gravity.BOTTOM)
        }
    }

    // Scan types that cannot import PDFs skip the popup and go straight to the album. Erase-write
    // also needs an active account: without one it starts login with request code 865 and sets the
    // flag so onActivityResult resumes the album import afterwards. All other types get a popup
    // offering album or PDF, routed to handleImport.
    private fun showImportPopup() {
        if (PreviewInfo.notSupportImportFromPdf(PreviewInfo.scanFileType)) {
            if (PreviewInfo.scanFileType == ScanFileType.ERASE_WRITE) {
                val loginStatus: Boolean = ServiceLocator.accountManager().hasActiveAccount()
                if (!loginStatus) {
                    isEraseWriteLoginFromAlbum = true
                    LoginHelper.startLogin(
                        activity,
                        865,
                        "erase_write_import_from_album"
                    )
                    return
                }
            }
            handleImport(ImportImagePopup.ImportType.ALBUM)
        } else {
            val popup = ImportImagePopup(mActivity)
            popup.setClickCallback(::handleImport)
            popup.showAsDropDown(view?.findViewById(R.id.camera_import), 0, UiUtil.dip2px(mActivity, 5f), Gravity.BOTTOM)
        }
    }

    // Rechecks preview state because the popup can outlive it, and ignores a null choice. The icon
    // is not changed here; updateFlashUi, called from onCameraSettingsChange when the flash key is
    // pending, redraws it.
    private fun handleChangeFlashMode(flashMode: CameraSettings.FlashMode?) {
        val cameraSettings: CameraSettings? = mCameraHolder.cameraSettings
        if (isPreviewStarted && cameraSettings != null && flashMode != null) {
            trackForFlashMode(flashMode)
            cameraSettings.edit().setFlashMode(flashMode).applyAsync()
        }
    }

    // Groups modes exactly as updateFlashUi picks icons: AUTO and RED_EYE count as auto,
    // ALWAYS_FLASH and TORCH as on, any other mode as off.
    private fun trackForFlashMode(flashMode: CameraSettings.FlashMode) {
        when (flashMode) {
            CameraSettings.FlashMode.AUTO, CameraSettings.FlashMode.RED_EYE -> ScannableTracker.trackEvent(
                ScannableTracker.getCameraPageName(),
                "flashlight_auto",
                ""
            )
            CameraSettings.FlashMode.ALWAYS_FLASH, CameraSettings.FlashMode.TORCH -> ScannableTracker.trackEvent(
                ScannableTracker.getCameraPageName(),
                "flashlight_on",
                ""
            )
            else -> ScannableTracker.trackEvent(
                ScannableTracker.getCameraPageName(),
                "flashlight_off",
                ""
            )
        }
    }


    // Builds a new picker intent on each access, allowing one or more openable PDF documents;
    // attachFile wraps it in a chooser.
    private val attachFileIntent: Intent
        get() {
            val intent: Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/pdf"
            }
            return intent
        }

    // Shared by the import popup, the direct album path and the login-resume path; import types
    // other than ALBUM and PDF are ignored.
    private fun handleImport(importType: ImportImagePopup.ImportType) {
        when (importType) {
            ImportImagePopup.ImportType.ALBUM -> {
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "click_album", "")
                launchAlbum()
            }
            ImportImagePopup.ImportType.PDF -> {
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "click_pdf", "")
                attachFile()
            }
            else -> {}
        }
    }

    fun isExtraAuto(): Boolean {
        return isExtraAuto
    }

    fun setExtraAuto(extraAuto: Boolean) {
        isExtraAuto = extraAuto
    }

    // Creates a fresh popup on every open, passing the current magic-mode value, and stores it so
    // the delayed runnable can close it. Cancelling pending dismissals before showing matters: the
    // runnable reads the field, so a late one from an earlier choice would otherwise close this
    // new popup. Each choice schedules a close one second later and applies the setting at once.
    private fun showMoreSettingPopup() {
        view?.findViewById<AppCompatImageView>(R.id.camera_more)?.setBackgroundResource(R.drawable.amsc_camera_preview_operation_shape)
        val isAutoCrop = useMagicMode()
        moreSettingPopup = MoreSettingPopup(mActivity, isAutoCrop)

        moreSettingPopup?.apply {
            setDismissCallback {
                view?.findViewById<AppCompatImageView>(R.id.camera_more)?.setBackgroundResource(0)
            }

            setClickCallback {
                mHandler.postDelayed(hideMoreSettingPopupRunnable, 1000)
                handleSettingsChange(it)
            }
        }

        mHandler.removeCallbacks(hideMoreSettingPopupRunnable)
        moreSettingPopup?.showAsDropDown(view?.findViewById(R.id.camera_more), 0, UiUtil.dip2px(mActivity, 5f), Gravity.BOTTOM)
    }

    // Magic mode is written under WAS_MAGIC_MODE before changeMagicMode runs, because
    // changeMagicMode rereads it through useMagicMode; reversing the order would apply the old
    // value. Grid-line choices persist and show or hide the activity's guideline view. Auto-crop
    // choices only persist and track here.
    private fun handleSettingsChange(it: MoreSettingPopup.MoreSettingType) {
        when (it) {
            MoreSettingPopup.MoreSettingType.MAGIC_MODE_ON -> {
                MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", true)
                changeMagicMode()
                val message = getString(R.string.amsc_auto_capture_mode_on)
                showToast(mActivity, message)
            }
            MoreSettingPopup.MoreSettingType.MAGIC_MODE_OFF -> {
                MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", false)
                changeMagicMode()
                val message = getString(R.string.amsc_auto_capture_mode_off)
                showToast(mActivity, message)
            }
            MoreSettingPopup.MoreSettingType.GRID_LINE_ON -> {
                PrefKeys.cameraHomeGridGuideline.setValue(true)
                mActivity?.getGridGuideLine()?.visibility = View.VISIBLE
            }
            MoreSettingPopup.MoreSettingType.GRID_LINE_OFF -> {
                PrefKeys.cameraHomeGridGuideline.setValue(false)
                mActivity?.getGridGuideLine()?.visibility = View.GONE
            }
            MoreSettingPopup.MoreSettingType.AUTO_CROP_ON -> {
                PrefKeys.cameraHomeAutoCrop.setValue(true)
                ScannableTracker.trackEvent(
                    ScannableTracker.getCameraPageName(),
                    "click_autocut",
                    "on"
                )
            }
            MoreSettingPopup.MoreSettingType.AUTO_CROP_OFF -> {
                PrefKeys.cameraHomeAutoCrop.setValue(false)
                ScannableTracker.trackEvent(
                    ScannableTracker.getCameraPageName(),
                    "click_autocut",
                    "off"
                )
            }
            else -> {
            }
        }
    }

    // Reads supported modes and the mode to show on the calling thread, then posts the view work
    // to the main handler. A passed mode wins over the stored one, so a pending change is drawn
    // before it is applied. The button is visible only when at least two modes are supported, e.g.
    // OFF and TORCH; one mode or none leaves it INVISIBLE, keeping its layout space.
    private fun updateFlashUi(currentFlashSetting: CameraSettings.FlashMode?) {
        // Returns before touching mActivity or camera settings when the fragment is detached or
        // its activity is finishing.
        if (!isAttachedToActivity || mActivity.isFinishing) {
            return
        }

        val cameraSettings: CameraSettings? = mCameraHolder.cameraSettings
        if (cameraSettings != null) {
            val supportedFlashSettings: List<CameraSettings.FlashMode>? = cameraSettings.supportedFlashModes
            val flashSetting: CameraSettings.FlashMode? = currentFlashSetting ?: cameraSettings.flashMode
            // Settings changes may arrive on a camera thread, so the UI is updated on the main thread
            val ui: Runnable = Runnable {
                // Checked again when the runnable runs, since the fragment can detach between
                // posting and running.
                if (isDetached) {
                    return@Runnable
                }

                if (flashSetting != null && supportedFlashSettings != null && supportedFlashSettings.size >= 2) {
                    view?.findViewById<ImageView>(R.id.camera_flash)?.visibility = View.VISIBLE

                    // Visibility is always updated, the icon only if a context is attached
                    if (context != null) {
                        val flashIcon: AppCompatImageView? = view?.findViewById(R.id.camera_flash)
                        val resourceId: Int
                        when (flashSetting) {
                            CameraSettings.FlashMode.AUTO, CameraSettings.FlashMode.RED_EYE -> resourceId =
                                R.drawable.amsc_camera_flash_auto
                            CameraSettings.FlashMode.ALWAYS_FLASH, CameraSettings.FlashMode.TORCH -> resourceId =
                                R.drawable.amsc_camera_flash_on
                            else -> resourceId = R.drawable.amsc_camera_flash_off
                        }
                        flashIcon?.setImageResource(resourceId)
                    }
                } else {
                    view?.findViewById<ImageView>(R.id.camera_flash)?.visibility = View.INVISIBLE
                }
            }
            mHandler.post(ui)
        }
    }

    // Reads the magic-mode preference once so isExtraAuto starts equal to it, and registers this
    // fragment with ProfileManager so onAvatarLoaded can refresh the header.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMagicModeEnabled = useMagicMode()
        isExtraAuto = mMagicModeEnabled
        ProfileManager.getInstance().setAvatarListener(this)
    }

    // Registering here pairs with unregistering in onDestroyView, so sticky events are delivered
    // again each time the view is recreated. The root view takes all preview touches through
    // mPreviewOnTouchListener.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        RxBus.getDefault().register(this)
        val root = inflater.inflate(R.layout.amsc_magic_fragment_camera_actions, container, false)
        root.setOnTouchListener(mPreviewOnTouchListener)
        return root
    }

    // Sticky subscriber for the current scanner user, also called directly from onViewCreated.
    // Signed-out users get the placeholder header at once; for signed-in users the avatar, name
    // and badge are set 100 ms later through the main handler, which also puts that view work on
    // the UI thread.
    @RxBusSubscribe(sticky = true)
    @Keep
    fun populateData(data: ScannerUser) {
        val isLoggedIn: Boolean = ServiceLocator.accountManager().hasActiveAccount()
        if (!isLoggedIn) {
            initUnLogin()
            return
        }
        mHandler.postDelayed({
            this.updateAvatar()
            val isPremium = ScannerActions.isAdvancedUser()
            if (isPremium) {
                view?.findViewById<AppCompatImageView>(R.id.camera_user_level)?.setImageResource(R.drawable.amsc_user_level_proplus)

            } else {
                view?.findViewById<AppCompatImageView>(R.id.camera_user_level)?.setImageResource(R.drawable.amsc_user_level_plus)
            }
        }, 100L)

    }

    // Wires the header click listeners, fills the header from the user manager's cached user if
    // there is one, draws the flash button, and sets up the thumbnail and banner area. The banner
    // manager receives its container, image and close-button views plus this fragment.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mGoldfishWidgetManager = CornerMarkBanner(
            view.findViewById(R.id.ad_promotion_container),
            view.findViewById(R.id.ad_promotion_image),
            view.findViewById(R.id.ad_promotion_btn_close),
            this
        )
        mSplashScreenView = mActivity.findViewById(R.id.amsc_splash_screen)
        view.findViewById<LinearLayout>(R.id.camera_me)?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.camera_user_level)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.camera_import)?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.camera_flash)?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.camera_more)?.setOnClickListener(this)
        ScannerUserManager.getInstance().getScannerUser()?.let { populateData(it) }
        updateFlashUi(null)
        initPreviewAndAd()
        // The permission mask's button asks for camera permission; the mask itself is re-evaluated
        // by updateCameraPermissionMaskUI from onResume and changeCurrentScanType.
        view.findViewById<TextView>(R.id.camera_permission_btn)?.setOnClickListener{
            PermissionManager.get().requestPermissionAsync(Permission.CAMERA)
        }
    }

    // Wires the thumbnail and delete button to onClick, then draws the current preview and banner
    // state.
    private fun initPreviewAndAd() {
        view?.findViewById<RoundedImageView>(R.id.amsc_preview_img)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.amsc_preview_delete_img)?.setOnClickListener(this)
        checkPreviewAndAdVisibility()
    }

    // Shows the newest preview image as the thumbnail with the image count. An empty list hides
    // the whole preview container. Glide skips both memory and disk caches so the thumbnail is
    // decoded from the file's current contents each time. Any throwable is logged at level 6
    // rather than propagated.
    private fun updatePreviewLayout() {
        try {
            if (PreviewInfo.previewImageList.isEmpty()) {
                val container = view?.findViewById<LinearLayout>(R.id.preview_operation_container)
                container?.visibility = View.GONE
                return
            }
            // Glide.with rejects a destroyed activity, so this returns before the load is built.
            if (mActivity == null || mActivity.isFinishing || mActivity.isDestroyed) {
                return
            }

            val container = view?.findViewById<LinearLayout>(R.id.preview_operation_container)
            if (container != null && container.getVisibility() == View.GONE) {
                view?.findViewById<LinearLayout>(R.id.preview_operation_container)?.setVisibility(View.VISIBLE)
            }

            val imageCountTv = view?.findViewById<TextView>(R.id.amsc_preview_num_tv)
            imageCountTv?.text = PreviewInfo.imagesCount.toString()

            val imagePreviewView: RoundedImageView? = view?.findViewById(R.id.amsc_preview_img)
            if (imagePreviewView != null) {
                // last() is safe here because the empty-list case returned above.
                val image = PreviewInfo.previewImageList.last()

                Glide.with(mActivity)
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(GlideUtil.options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imagePreviewView)
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - updatePreviewLayout exception $e")
            }
        }
    }

    // Refreshes what can change while another screen is on top: the header for login state,
    // preview and banner visibility, the certificate layout via changeCurrentScanType, the banner,
    // and the camera permission mask.
    override fun onResume() {
        super.onResume()
        val isLoggedIn: Boolean = ServiceLocator.accountManager().hasActiveAccount()
        if (!isLoggedIn) {
            initUnLogin()
        } else {
            updateAvatar()
        }
        checkPreviewAndAdVisibility()
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            changeCurrentScanType(PreviewInfo.scanFileType)
        }
        // Forces the banner hidden when there are no images or isFullscreenFleShowing is true;
        // e.g. imagesCount 0 makes refresh receive false.
        val isForceHide: Boolean = (PreviewInfo.imagesCount <= 0 || mActivity.isFullscreenFleShowing)
        mGoldfishWidgetManager?.refresh(!isForceHide, PreviewInfo.scanFileType)
        updateCameraPermissionMaskUI(scanFileType = PreviewInfo.scanFileType)
    }

    // Besides unregistering, removes a leftover sticky album list so a stale selection is not
    // replayed to the next view; generic types are erased, so the key is the plain ArrayList
    // class, matching the removal in addImagesFromAlbum. Also disposes the banner and closes any
    // loading dialog.
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().removeStickyEvent(ArrayList<AlbumFile>().javaClass)
        mGoldfishWidgetManager?.dispose()
        hideProgressDialog()
    }

    // Placeholder header for signed-out users: default photo, sign-in text and the plain
    // membership badge.
    private fun initUnLogin() {
        view?.findViewById<AvatarImageView>(R.id.camera_user_photo)?.setImageResource(R.drawable.amsc_user_photo_unlogin)
        view?.findViewById<TextView>(R.id.camera_user_name)?.setText(R.string.amsc_mine_sign_in_yx)
        view?.findViewById<AppCompatImageView>(R.id.camera_user_level)?.setImageResource(R.drawable.amsc_user_level_plus)
    }

    // Binds avatar and name through AvatarNameBinder. requireView throws when there is no view;
    // that and any binder exception fall back to the logged-in placeholder photo, when the view
    // exists, and are logged.
    private fun updateAvatar() {
        try {
            AvatarNameBinder.run {
                bindAvatar(view?.findViewById(R.id.camera_user_photo))
                bindName(requireView().findViewById(R.id.camera_user_name))
            }
        } catch (e: Exception) {
            view?.findViewById<RoundedImageView>(R.id.camera_user_photo)
                ?.setImageResource(R.drawable.amsc_user_photo_login)
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - updateAvatar exception: $e")
            }
        }
    }

    // Called back by ProfileManager; ignored unless the fragment is added and not being removed,
    // so a late callback does not touch a view that is going away.
    override fun onAvatarLoaded(userId: String?) {
        if (isAdded && !isRemoving) {
            updateAvatar()
        }
    }

    // Common-capture types restore the top bar, the tray's recent view and an enabled capture
    // button, and re-run the preview-start UI; other types hide the top bar, capture button and
    // recent view. Both paths recompute magic mode, then refresh the banner with the same
    // force-hide rule as onResume and update the permission mask.
    fun changeCurrentScanType(scanFileType: ScanFileType) {

        if (PreviewInfo.isCommonCapture(scanFileType)) {
            onPreviewStartedUi()
            if (view?.findViewById<View>(R.id.camera_top)?.visibility == View.GONE) {
                view?.findViewById<View>(R.id.camera_top)?.visibility = View.VISIBLE
            }
            mActivity.magicTrayFragment?.changeRecentViewVisibility()
            mActivity.magicTrayFragment?.showRecentView()
            if (PreviewInfo.notSupportAuto(scanFileType)) {
                changeMagicMode()
            } else {
                changeMagicMode()
            }
            showCaptureButton()
            setCaptureButtonEnabled(true)
        } else {
            changeMagicMode()
            hideCaptureButton()
            if (view?.findViewById<View>(R.id.camera_top)?.visibility == View.VISIBLE) {
                view?.findViewById<View>(R.id.camera_top)?.visibility = View.GONE
            }
            mActivity.magicTrayFragment?.hideRecentView()
        }
        val isForceHide = PreviewInfo.imagesCount <= 0 || mActivity.isFullscreenFleShowing
        mGoldfishWidgetManager?.refresh(!isForceHide, scanFileType)
        updateCameraPermissionMaskUI(scanFileType)
    }

    // Rereads the preference joined with the scan type's autoCrop flag, then moves the activity to
    // MAGIC only when that holds and the back camera is active, otherwise MANUAL. For example,
    // preference on with the front camera gives MANUAL.
    fun changeMagicMode() {
        mMagicModeEnabled = useMagicMode()
        mActivity.changeState(if (canStartMagicMode()) State.MAGIC else State.MANUAL, false)
    }

    private fun canStartMagicMode(): Boolean {
        return mMagicModeEnabled && mCameraHolder.cameraFacing == CameraController.CameraFacing.BACK
    }

    // Defaults to false when WAS_MAGIC_MODE was never written; true only when it is stored true
    // and the current scan type has autoCrop.
    private fun useMagicMode(): Boolean {
        return MagicPref.getBoolean(mActivity,
            "WAS_MAGIC_MODE",
            false) && PreviewInfo.scanFileType.autoCrop
    }

    // Maps camera states to capture-button behavior; certificate scans return at once. In MAGIC
    // the button is shown without auto-hide, except that non-common types hide it when auto
    // capture can start, and an existing zoom controller is animated back. CAPTURING_MAGIC and
    // PREVIEW_STOPPED disable it. Going from MAGIC to CAPTURING_USER shows it with a timed hide.
    // Afterwards a fullscreen overlay still hides it and visibility is rechecked.
    override fun onStateChangeExtension(state: State, oldState: State) {
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            return
        }
        when (state) {
            State.MAGIC -> {
                if (mActivity.canStartAutoCapture()) {
                    if (PreviewInfo.isCommonCapture()) {
                        showCaptureButton(false)
                    } else {
                        hideCaptureButton()
                    }
                } else {
                    showCaptureButton(false)
                }
                setCaptureButtonEnabled(true)
                mZoomController?.animateZoom(1f, 300L)
            }
            State.SELFIE, State.MANUAL -> {
                if (PreviewInfo.isCommonCapture()) {
                    showCaptureButton(false)
                } else {
                    hideCaptureButton()
                }
                setCaptureButtonEnabled(true)
            }
            State.CAPTURING_MAGIC -> setCaptureButtonEnabled(false)
            State.CAPTURING_USER -> {
                setCaptureButtonEnabled(true)
                if (oldState == State.MAGIC) {
                    showCaptureButton(true)
                }
            }
            State.PREVIEW_STOPPED -> setCaptureButtonEnabled(false)
            else -> {
            }
        }
        if (mActivity?.isFullscreenFleShowing == true) {
            hideCaptureButton()
        }
        checkPreviewAndAdVisibility()
    }

    private fun setCaptureButtonEnabled(enabled: Boolean) {
        mActivity.magicTrayFragment?.setCaptureButtonEnabled(enabled)
    }

    // Focuses at the centre of the texture view; e.g. a 1080 by 1920 view gives the point (540,
    // 960).
    fun autoFocus(): Boolean {
        return autoFocus(mTextureView.width / 2f, mTextureView.height / 2f)
    }

    // Registers the focus callback on first use. Touch focus is handed to the adapter in SELFIE or
    // MANUAL, or whenever auto capture cannot start; the return value tells the tap listener
    // whether focus was requested. In any other state with auto capture possible it returns false.
    private fun autoFocus(x: Float, y: Float): Boolean {
        if (!mSetPreference) {
            mCameraAdapter.setFocusTouchCallback(mFocusTouchCallback)
            mSetPreference = true
        }

        var focus = false
        val state = mState
        if (state == State.SELFIE || state == State.MANUAL || !mActivity.canStartAutoCapture()) {
            mCameraAdapter.processTouchEvent(x, y, mTextureView.width, mTextureView.height)
            focus = true
        }
        return focus
    }

    // Skipped for certificate scans. Redraws the flash button from the current settings and, while
    // isExtraAuto is set, re-applies magic mode, which depends on the camera facing.
    override fun onPreviewStartedUi() {

        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) return

        updateFlashUi(null)
        if (isExtraAuto) {
            changeMagicMode()
        }
    }

    // Only a pending flash change redraws the button, using the after value so the icon shows the
    // new mode.
    override fun onCameraSettingsChange(settings: CameraSettings.AppliedSettings) {
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) return
        if (settings.isPending(CameraSettings.flashModeKey)) {
            updateFlashUi(settings.afterValues.flashMode)
        }
    }

    // Automatic captures leave the button as it is. After a user-driven hide in SELFIE or MANUAL,
    // or whenever auto capture is disabled, common types get the button back and enabled while
    // other types keep it hidden. Visibility of preview and banner is rechecked in every
    // non-automatic case.
    override fun onPreviewHidden(fromAutomaticCapturing: Boolean) {
        if (fromAutomaticCapturing) {
            return
        }

        val state = mState
        if (state == State.SELFIE || state == State.MANUAL || !mActivity.isAutoCaptureEnabled) {
            if (PreviewInfo.isCommonCapture()) {
                showCaptureButton()
                setCaptureButtonEnabled(true)
            } else {
                hideCaptureButton()
            }
        }
        checkPreviewAndAdVisibility()
    }

    // Opens the in-app gallery with request code 856 and caps the selection. OCR extract and
    // erase-write allow 20 minus the current count, e.g. 14 captured leaves 6; at 20 or more the
    // limit toast replaces the launch. Table and translate OCR accept one image, other types get
    // no cap.
    private fun launchAlbum() {
        val intent = Intent(mActivity, GalleryMainActivity::class.java)
        val scanType = PreviewInfo.scanFileType
        when (scanType) {
            ScanFileType.OCR_EXTRACT -> {
                if (PreviewInfo.imagesCount < 20) {
                    intent.putExtra("EXTRA_MAX_COUNT", 20 - PreviewInfo.imagesCount)
                    startActivityForResult(intent, 856)
                } else {
                    ToastUtils.showText(resources.getString(R.string.album_toast_ocr_limit, 20.toString()), Toast.LENGTH_SHORT)
                }
            }
            ScanFileType.TABLE_OCR, ScanFileType.TRANSLATE_OCR -> {
                intent.putExtra("EXTRA_MAX_COUNT", 1)
                startActivityForResult(intent, 856)
            }
            ScanFileType.ERASE_WRITE -> {
                if (PreviewInfo.imagesCount < 20) {
                    intent.putExtra("EXTRA_MAX_COUNT", 20 - PreviewInfo.imagesCount)
                    startActivityForResult(intent, 856)
                } else {
                    ToastUtils.showText(resources.getString(R.string.album_toast_ocr_limit, 20.toString()), Toast.LENGTH_SHORT)
                }
            }
            else -> {
                startActivityForResult(intent, 856)
            }
        }
    }

    // Any result other than RESULT_OK is dropped before the base class sees it, including a
    // cancelled login. 851 refreshes the tray and visibility, 870 imports the chosen PDFs, 857
    // refreshes visibility, and 865 resumes the erase-write album import only when this fragment
    // started that login.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onActivityResult requestCode = $requestCode, resultCode = , intent = $data")
        }
        if (resultCode != Activity.RESULT_OK) return

        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            851 -> {
                mActivity.magicTrayFragment.onGalleryActivityResult()
                mActivity.changePreviewAndAdVisibility()
            }
            870 -> {
                addAttachmentsFromIntent(data)
            }
            857 -> {
                mActivity.changePreviewAndAdVisibility()
            }
            865 -> {
                if (isEraseWriteLoginFromAlbum) {
                    isEraseWriteLoginFromAlbum = false
                    handleImport(ImportImagePopup.ImportType.ALBUM)
                }
            }
        }
    }

    // Without storage permission this only requests it, and onRequestPermissionsResult calls back
    // here once granted. OCR extract at 20 or more images shows the limit toast instead. Any
    // exception from starting the chooser is logged rather than thrown.
    private fun attachFile() {
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity)
            return
        }
        if (PreviewInfo.scanFileType === ScanFileType.OCR_EXTRACT && PreviewInfo.imagesCount >= 20) {
            ToastUtils.showText(
                resources.getString(
                    R.string.album_toast_ocr_limit,
                    20.toString()
                ), Toast.LENGTH_SHORT
            )
            return
        }
        val intent = Intent.createChooser(attachFileIntent, resources.getString(R.string.select_a_file_from))
        try {
            startActivityForResult(intent, 870)
        } catch (e: Exception) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - attachFile exception: $e")
            }
        }
    }

    // Turns each returned URI and MIME type into an AlbumFile and hands the list to
    // MagicPresenter. Common-capture types use the raw-only PDF import, other types the full one.
    // The loading dialog opened here is closed by the callback's onSuccess, which also tracks the
    // import and forwards the images to notifyImageAdded.
    private fun addAttachmentsFromIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val uriAndMimes = IntentUriUtil.getShareUrisWithMimes(intent) as ArrayList<IntentUriUtil.SharedItem>
        if (uriAndMimes.isEmpty()) {
            return
        }
        showProgressDialog()
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - uriAndMimes = $uriAndMimes")
        }
        val albumFiles = ArrayList<AlbumFile>()
        for (uriAndMime in uriAndMimes) {
            val albumFile = AlbumFile()
            albumFile.setPath(uriAndMime.uri.toString())
            albumFile.setMimeType(uriAndMime.mimeType)
            albumFiles.add(albumFile)
        }
        if (albumFiles.size == 0) {
            return
        }
        if (PreviewInfo.scanFileType === ScanFileType.ID_PHOTO) {
            return
        }
        if (PreviewInfo.scanFileType === ScanFileType.CERTIFICATING || PreviewInfo.scanFileType === ScanFileType.CERTIFICATE) {
            return
        }
        val application = mActivity.application
        val pdfCallback = object : AddImageCallback {
            override fun onSuccess(result: List<Image>) {
                hideProgressDialog()
                ScannableTracker.trackEvent(ScannableTracker.getCameraPageName(), "import_pdf_success", "")
                notifyImageAdded(result)
            }
        }
        if (PreviewInfo.isCommonCapture()) {
            MagicPresenter.getInstance(application).addImageFromPdfOnlyRaw(albumFiles, pdfCallback)
        } else {
            MagicPresenter.getInstance(application).addImageFromPdf(albumFiles, pdfCallback)
        }
    }

    // Needs a live activity; a finishing or destroyed one gets no dialog.
    private fun showProgressDialog() {
        val it: Activity = activity ?: return
        if (!it.isFinishing && !it.isDestroyed) {
            mProgressDialog = OcrLoadingDialog(it)
            mProgressDialog?.show()
        }
    }

    // Clears the reference only after dismissing a dialog that is still showing.
    private fun hideProgressDialog() {
        val dialog = mProgressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            mProgressDialog = null
        }
    }

    // PDF_AI and PDF_CONVERT types return before the storage result is read. Otherwise a grant
    // retries attachFile, and EXPLAIN and DENIED open the explanation screen with the matching
    // message.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PreviewInfo.scanFileType === ScanFileType.PDF_AI ||
            PreviewInfo.scanFileType === ScanFileType.PDF_CONVERT
        ) {
            return
        }
        val state = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
        when (state) {
            PermissionManager.PermissionState.GRANTED -> attachFile()
            PermissionManager.PermissionState.EXPLAIN -> PermissionExplanationActivity.launchFromSupportFragment(
                this,
                PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
            )
            PermissionManager.PermissionState.DENIED -> PermissionExplanationActivity.launchFromSupportFragment(
                this,
                PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED
            )
            else -> {
            }
        }
    }

    // Touches views, so a call from another thread re-posts itself to the UI thread and returns.
    // With images and no fullscreen overlay the thumbnail is drawn and the ad container hidden;
    // otherwise the preview container is hidden and the banner refreshed with false.
    fun checkPreviewAndAdVisibility() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mActivity.runOnUiThread {
                checkPreviewAndAdVisibility()
            }
            return
        }
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - checkPreviewAndAdVisibility PreviewInfo.imagesCount = ${PreviewInfo.imagesCount}")
        }
        if (PreviewInfo.imagesCount > 0 && !mActivity.isFullscreenFleShowing) {
            updatePreviewLayout()
            view?.findViewById<RelativeLayout>(R.id.ad_promotion_container)?.setVisibility(View.GONE)
        } else {
            view?.findViewById<LinearLayout>(R.id.preview_operation_container)?.setVisibility(View.GONE)
            mGoldfishWidgetManager?.refresh(false, PreviewInfo.scanFileType)
        }

    }

    // The mask shows only when every condition holds: the scan type is none of certificate,
    // certificating, ID photo, PDF convert or PDF AI, the scannable channel check passes, and
    // camera permission is missing. E.g. a common scan on that channel without permission shows
    // it.
    private fun updateCameraPermissionMaskUI(scanFileType: ScanFileType) {
        val cameraPermissionMask =
            view?.findViewById<LinearLayout>(R.id.amsc_capture_splash_camera_mask)

        val isMaskHide =
            (scanFileType == ScanFileType.CERTIFICATE ||
                scanFileType == ScanFileType.CERTIFICATING ||
                    scanFileType == ScanFileType.ID_PHOTO ||
                    scanFileType == ScanFileType.PDF_CONVERT ||
                    scanFileType == ScanFileType.PDF_AI ||
                    !ScannableChannelChecker.isScannableChannel() ||
                    PermissionManager.get().hasPermission(Permission.CAMERA))
        cameraPermissionMask?.visibility = if (isMaskHide) View.GONE else View.VISIBLE
    }

    // Always shows the button and cancels any pending hide, then re-arms a 3 second hide only when
    // asked and auto capture can start, so repeated taps extend the visible time.
    private fun showCaptureButton(hideLater: Boolean) {
        showCaptureButton()
        mHandler.removeCallbacks(mHideCaptureButton)
        if (hideLater && mActivity?.canStartAutoCapture() == true) {
            mHandler.postDelayed(mHideCaptureButton, 3000L)
        }
    }

    private fun showCaptureButton() {
        mActivity.magicTrayFragment?.showCaptureButton()
    }

    // Removes the newest preview image: drops it from PreviewInfo and marks it DEAD on the main
    // thread, moves its files to temp storage on the IO dispatcher, then refreshes the tray and
    // offers undo through the main handler. A failed move is logged and the UI steps still run.
    // lifecycleScope cancels the work when the fragment is destroyed.
    private fun deleteImage() {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - delete Image ")
        }
        if (PreviewInfo.previewImageList.isEmpty()) {
            return
        }
        val removedImage = PreviewInfo.previewImageList.last()
        PreviewInfo.delete(removedImage)
        removedImage.active = Active.DEAD.ordinal
        lifecycleScope.launch {
            // Image files are moved off the main thread
            withContext(Dispatchers.IO) {
                runCatching {
                    MagicFileHelper.moveFilesToTemp(Evernote.getInstance(), removedImage)
                }.onFailure {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "magic - moveFilesToTemp error $it")
                    }
                }
            }
            mHandler.post {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - delete complete")
                }
                mActivity.magicTrayFragment?.updateMainUi()
                (mActivity as MagicCameraActivity).showUndoOptionImage(removedImage)
            }
        }
    }

    // Saves the current preview images as a recent document named for the target type: OCR extract
    // and image puzzle get their own names, any other type the common name. On success the
    // activity and tray refresh as they do after a deletion.
    private fun addPreviewToRecentToTargetScanType(toTargetScanType: ScanFileType) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - addPreviewToRecentToTargetScanType $toTargetScanType")
        }
        var docName = PreviewInfo.getCommonDocName(mActivity.application)
        if (toTargetScanType == ScanFileType.OCR_EXTRACT) {
            docName = PreviewInfo.getOcrExtractDocName(mActivity.application)
        } else if (toTargetScanType == ScanFileType.IMAGE_PUZZLE) {
            docName = PreviewInfo.getPuzzleImageDocName(mActivity.application)
        }
        MagicPresenter.getInstance(mActivity.application).addPreviewToRecentForCommon(
            docName,
            PreviewInfo.previewImageList,
            MagicShareTo.NONE,
            object : AddDocumentCallback {
                override fun onSuccess(document: Document?) {
                    mActivity.changePreviewAndAdVisibility()
                    mActivity.magicTrayFragment?.onImageDeleted()
                }
            },
            toTargetScanType
        )
    }

    // RECENT_SWITCH_STATE defaults to true, so without a stored value the images are saved to
    // recents rather than deleted.
    fun handleTipsDeleteOperation(targetScanType: ScanFileType) {
        if (MagicPref.getBoolean(context, "RECENT_SWITCH_STATE", true)) {
            addPreviewToRecentToTargetScanType(targetScanType)
        } else {
            deleteAllPreviewImage()
        }
    }

    // Success and failure refresh identically, so the screen shows whatever state the presenter
    // left.
    private fun deleteAllPreviewImage() {
        MagicPresenter.getInstance(mActivity.application).deleteAllPreviewImage(object : DeleteCallback {
            override fun onSuccess() {
                mActivity.changePreviewAndAdVisibility()
                mActivity.magicTrayFragment?.onImageDeleted()
            }

            override fun onFailure() {
                mActivity.changePreviewAndAdVisibility()
                mActivity.magicTrayFragment?.onImageDeleted()
            }
        })
    }

    // Sticky subscriber for the gallery's selection. The sticky event is removed before the other
    // checks so a selection is handled once and not redelivered on the next registration. Empty
    // lists, ID photo and certificate types are dropped. Erase-write uses its own import, common
    // types import raw only, other types use the full album import.
    @RxBusSubscribe(sticky = true)
    @Keep
    fun addImagesFromAlbum(albumFiles: ArrayList<AlbumFile>?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - addImagesFromAlbum albumFiles = $albumFiles")
        }
        if (albumFiles == null) {
            return
        }
        RxBus.getDefault().removeStickyEvent(albumFiles.javaClass)
        if (albumFiles.size == 0) {
            return
        }
        if (PreviewInfo.scanFileType === ScanFileType.ID_PHOTO) {
            return
        }
        if (PreviewInfo.scanFileType === ScanFileType.CERTIFICATING || PreviewInfo.scanFileType === ScanFileType.CERTIFICATE) {
            return
        }

        val application = mActivity.application
        val albumCallback = object : AddImageCallback {
            override fun onSuccess(result: List<Image>) {
                // On success an empty AlbumFile is posted on the bus, the import is tracked, and
                // the images go to notifyImageAdded.
                RxBus.getDefault().post(AlbumFile())
                trackEvent("import_from_album_success")
                notifyImageAdded(result)
            }
        }
        when {
            PreviewInfo.scanFileType === ScanFileType.ERASE_WRITE -> {
                // The erase import keeps each page raw; its callback comes on a worker thread.
                MagicPresenter.getInstance(application).addImageFromAlbumEraseWrite(true, albumFiles) {
                    mActivity.runOnUiThread { albumCallback.onSuccess(it) }
                }
            }
            PreviewInfo.isCommonCapture() -> {
                MagicPresenter.getInstance(application)
                    .addImageFromAlbumOnlyRaw(albumFiles, albumCallback)
            }
            else -> {
                MagicPresenter.getInstance(application).addImageFromAlbum(albumFiles, albumCallback)
            }
        }
    }

    // Routes new images by scan type: table and translate OCR go to their fragments, while
    // erase-write and types that support PDF import are appended to PreviewInfo; other types are
    // not added here. In every case the tray receives them, the activity moves to preview state
    // and visibility is rechecked.
    fun notifyImageAdded(result: List<Image>) {
        if (PreviewInfo.scanFileType == ScanFileType.TABLE_OCR) {
            mActivity.tableOcrFragment.onImageAdded(result)
        } else if (PreviewInfo.scanFileType == ScanFileType.TRANSLATE_OCR) {
            mActivity.translateOcrHomeFragment.onImageAdded(result)
        } else if (PreviewInfo.scanFileType == ScanFileType.ERASE_WRITE) {
            PreviewInfo.addAll(result)
        } else if (PreviewInfo.supportImportFromPdf()) {
            PreviewInfo.addAll(result)
        }
        mActivity.magicTrayFragment.onImageAdded(result)
        mActivity.changeStateToPreview()
        checkPreviewAndAdVisibility()
    }

    companion object {
        const val TAG = "CameraActionsFragment"

        /**
         * Shared across instances so each new message cancels the previous toast instead of
         * queueing behind it.
         */
        private var toast: Toast? = null

        /**
         * The toast is created with empty text and the message set afterwards. In portrait it sits
         * 230 dp below the top, centred horizontally; in landscape 104 dp from the start edge,
         * centred vertically.
         */
        private fun showToast(context: Context, message: String) {
            toast?.cancel()
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast?.setText(message)

            if (ScreenUtils.isPortrait(context)) {
                val gravityXOffset: Int = ViewUtil.dpToPixels(context, 230f)
                toast?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, gravityXOffset)
            } else {
                val gravityXOffset = ViewUtil.dpToPixels(context, 104f)
                toast?.setGravity(Gravity.START or Gravity.CENTER_VERTICAL, gravityXOffset, 0)
            }
            toast?.show()
        }
    }
}
