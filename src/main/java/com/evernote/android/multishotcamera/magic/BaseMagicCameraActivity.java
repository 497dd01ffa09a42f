/*
 * Runs a multi-mode document camera screen. It connects the shared camera controller to its
 * fragments, keeps one current capture state plus a count of overlays that hide the preview, and
 * chooses which mode home fragment is visible for the selected scan type. Camera lifecycle
 * callbacks in mLifecycleListener call changeState, which stores the new state and then delivers
 * it on the UI thread to each attached fragment that implements StateChangeListener. Gallery,
 * extract, puzzle and erase screens are started for a result, and the exit methods all pass
 * through the private exit, which sets the activity result, may hand extras to the note launcher,
 * finishes and schedules file cleanup. onCreate must run first, because it builds the camera
 * holder, image manager and helpers, and restores the saved counter, state and pending result.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.multishotcamera.CertificateType;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.base.NewBaseCameraActivity;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.android.multishotcamera.magic.ai.PdfAiHomeFragment;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.BaseMagicFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.CertificateHomeFragment;
import com.evernote.android.multishotcamera.magic.fragment.PreviewBaseFragment;
import com.evernote.android.multishotcamera.magic.fragment.MagicTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.OnBackPressed;
import com.evernote.android.multishotcamera.magic.fragment.PdfConvertHomeFragment;
import com.evernote.android.multishotcamera.magic.fragment.TableOcrHomeFragment;
import com.evernote.android.multishotcamera.magic.fragment.TranslateOcrHomeFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.CameraOpenFailureDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ConfirmExitDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ExplainPermissionFragment;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.task.InitNativeLibraryTask;
import com.evernote.android.multishotcamera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.StorageHelper;
import com.evernote.android.multishotcamera.view.SplashScreenView;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.selroria.home.IdPhotoHomeFragment;
import com.obnevio.scannable.idscan.IdScanCameraActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vrallev.android.task.TaskResult;

import account2.ServiceLevel;

import launcher.NoteLauncher;

import app.push.PushHelper;

import config.ImageQualityConfig;

import logging2.TagLogger;

/**
 * The state is controlled by {@link #changeState(State, boolean)}.
 */
public abstract class BaseMagicCameraActivity extends NewBaseCameraActivity implements ExplainPermissionFragment.Callback {

    //图库
    public static final int REQUEST_CODE_GALLERY = 7351;
    /**
     * Request code for the system app-details settings screen opened from the camera explanation;
     * onActivityResult here acts only on the gallery code, so results for this and the other codes
     * below go to super.onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 7352;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 7353;
    /**
     * Request codes for the extract, puzzle and erase screens launched below; no branch in this
     * class's onActivityResult matches them.
     */
    public static final int REQUEST_CODE_EXTRACT = 7354;
    public static final int REQUEST_CODE_PUZZLE = 7355;
    public static final int REQUEST_CODE_ERASE = 7356;


    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key changed in only
     * one place silently restores the default value instead.
     */
    private static final String EXTRA_PREVIEW_HIDDEN = "EXTRA_PREVIEW_HIDDEN";
    private static final String EXTRA_ASKED_FOR_LOCATION_PERMISSION = "EXTRA_ASKED_FOR_LOCATION_PERMISSION";
    private static final String EXTRA_STATE = "EXTRA_STATE";
    private static final String EXTRA_PENDING_RESULT_INTENT = "EXTRA_PENDING_RESULT_INTENT";

    /**
     * Created in onCreate from the application; it supplies the result image list on exit and the
     * PROCESSING count in getProcessingImageCount.
     */
    protected MagicImageManager mImageManager;
    /**
     * Obtained only after super.onCreate; it shows the failure, explanation and exit dialogs and
     * performs the fragment detach, attach and remove steps.
     */
    protected ActivityVisibilityHelper mVisibilityHelper;

    protected StorageHelper mStorageHelper;

    protected EvernoteAppHelper mEvernoteAppHelper;

    /**
     * Cached by getCameraActionsFragment through a tag lookup; it stays null until a lookup finds
     * the fragment.
     */
    protected CameraActionsFragment mCameraActionsFragment;

    protected CameraCaptureFragment mCameraCaptureFragment;

    protected MagicTrayFragment mMagicTrayFragment;

    /**
     * Wraps the launching intent in onCreate; its flags decide the camera choice, slow-cache
     * simulation, location asking and the new-note launch.
     */
    protected MagicIntent mMagicIntent;

    /**
     * The mode home fragments are all passed to the show and hide calls in the select methods, so
     * all six need to be assigned before a scan type switch.
     */
    protected CertificateHomeFragment certificateHomeFragment;

    protected IdPhotoHomeFragment idPhotoFragment;

    protected PdfConvertHomeFragment pdfConvertHomeFragment;

    protected PdfAiHomeFragment pdfAiHomeFragment;

    protected TableOcrHomeFragment tableOcrHomeFragment;

    protected TranslateOcrHomeFragment translateOcrHomeFragment;

    /**
     * Filled lazily by getImagePreviewFragment from PreviewBaseFragment.TAG.
     */
    protected PreviewBaseFragment mImagePreviewFragment;


    /**
     * Registered on the camera holder in onCreate and removed in onDestroy; it turns preview start
     * and stop events into state changes.
     */
    private final CameraListener mLifecycleListener = new CameraListener.ErrorRecoveringListener() {

        @Override
        public void onCameraPreviewStoppedUi() {
            // do nothing
        }

        @Override
        public void onCameraOpenedUi() {
            // do nothing
        }

        @Override
        public void onBadStateOccurred(CameraException exception) {
            // Moves the failure dialog onto the main looper through mHandler, and shows it only
            // while camera permission is held, leaving the no-permission case to the explanation
            // flow in onRequestPermissionsResult.
            mHandler.post(() -> {
                if (PermissionManager.get().hasPermission(Permission.CAMERA)) {
                    mVisibilityHelper.showDialog(new CameraOpenFailureDialogFragment(), "CameraOpenFailureDialogFragment");
                }
            });
        }

        @Override
        public void onCameraPreviewStartedExtension() {
            // Remembers the camera session whose preview just started, so isPreviewStarted can
            // tell this session apart from a later one.
            mPreviewSessionId = mCameraHolder.getCameraSessionId();

            // Image quality config is switched on only with location permission; without it, the
            // LOCATION explanation is considered only once per activity and only when the intent
            // asks for it.
            if (PermissionManager.get().hasPermission(Permission.LOCATION)) {
                ImageQualityConfig.getInstance().setEnabled(BaseMagicCameraActivity.this, true);
            } else if (!mAskedForLocationPermission && mMagicIntent.isAskForLocationPermission()) {
                ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.LOCATION);
            }

            // Passes forceStateEqual false, so listeners are notified even when the recomputed
            // state equals the current one.
            changeStateToPreview();
        }

        @Override
        public void onCameraPreviewStartedUi() {
            // The UI-thread start callback recomputes the preview state as well, so fragments get
            // a state change whichever start callback arrives.
            changeStateToPreview();
        }

        @Override
        public void onCameraPreviewStopped() {
            // Disables the location-based config while no preview runs; passing true to
            // changeState means repeated stop events notify listeners only once.
            ImageQualityConfig.getInstance().setEnabled(BaseMagicCameraActivity.this, false);

            // PREVIEW_STOPPED stays the state until a later preview start replaces it with SELFIE,
            // MAGIC or MANUAL.
            changeState(State.PREVIEW_STOPPED, true);
        }
    };


    /**
     * Fragments need to implement this interface to subscribe for changes of the state
     */
    public interface StateChangeListener {

        /**
         * The state has changed
         *
         * @param newState the new state, the same value as {@link #getState()}
         * @param oldState the old state
         */
        void onStateChange(@NonNull State newState, @NonNull State oldState);

    }

    /**
     * Passed to EvernoteAppHelper in onCreate; a connection change, either connected or not, marks
     * the helper as loaded, and service level changes are only logged.
     */
    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {

        @Override
        public void onServiceConnectionChanged(boolean connected) {
            if (!mAppHelperLoaded) {
                mAppHelperLoaded = true;
            }
        }

        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel serviceLevel, @Nullable ServiceLevel previousLevel) {
            TagLogger.debug("onServiceLevelChanged");
        }
    };

    /**
     * Main-looper handler created in onCreate; the bad-state callback posts through it.
     */
    private Handler mHandler;

    /**
     * Written by changeState and read through getState; it is saved under EXTRA_STATE and restored
     * in onCreate, with PREVIEW_STOPPED as the first-launch value.
     */
    protected State mState;
    private boolean mAppHelperLoaded;
    /**
     * Number of outstanding hide requests on the preview; the preview counts as hidden while this
     * is above zero, and the value survives recreation through EXTRA_PREVIEW_HIDDEN.
     */
    private int mPreviewHiddenCount;
    /**
     * Set when location permission is requested, so a later preview start does not ask again;
     * saved and restored with the instance state.
     */
    private boolean mAskedForLocationPermission;
    /**
     * Taken from the Application in onCreate, which therefore must implement NoteLauncher.Provider
     * or the cast fails; it prepares the sub-screen intents and launches the new note on exit.
     */
    private NoteLauncher mStatelessAdapter;
    /**
     * Session id captured at the last preview start and compared in isPreviewStarted.
     */
    private int mPreviewSessionId;
    /**
     * Result intent that is delivered to the caller once the storage permission was granted or denied.
     */
    private MagicResultIntent mPendingResultIntent;

    /**
     * Shows the ID photo home, hides the other five homes, and adds the switch to the back stack
     * so Back reverts it; commitAllowingStateLoss lets the switch run even after the state was
     * saved. Of all the select methods, only this one passes false to setSplashScreenViewEnable.
     */
    private void selectIdPhoto() {
        getSupportFragmentManager().beginTransaction()
                .show(idPhotoFragment)
                .hide(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(pdfAiHomeFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(false);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the PDF convert home and hides the other five homes, keeping the bottom tray visible.
     */
    private void selectPdfConvert() {
        getSupportFragmentManager().beginTransaction()
                .show(pdfConvertHomeFragment)
                .hide(certificateHomeFragment)
                .hide(idPhotoFragment)
                .hide(pdfAiHomeFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the table OCR home and hides the other five homes.
     */
    private void selectTableOcr() {
        getSupportFragmentManager().beginTransaction()
                .show(tableOcrHomeFragment)
                .hide(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(idPhotoFragment)
                .hide(pdfAiHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the translate OCR home and hides the other five homes.
     */
    private void selectTranslateOcr() {
        getSupportFragmentManager().beginTransaction()
                .show(translateOcrHomeFragment)
                .hide(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(idPhotoFragment)
                .hide(pdfAiHomeFragment)
                .hide(tableOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the certificate home and hides the other five homes; exitScanCertificateMode also
     * reaches it through changeCurrentScanType.
     */
    private void selectBeginCertificate() {
        getSupportFragmentManager().beginTransaction()
                .show(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(idPhotoFragment)
                .hide(pdfAiHomeFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the PDF AI home and hides the other five homes.
     */
    private void selectPdfAiConvert() {
        getSupportFragmentManager().beginTransaction()
                .show(pdfAiHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(certificateHomeFragment)
                .hide(idPhotoFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
        getBottomTray().setVisibility(View.VISIBLE);
    }

    /**
     * Hides all six homes so only the plain camera remains; unlike the other select methods, it
     * leaves the bottom tray visibility as it was.
     */
    private void selectCommonCapture() {
        getSupportFragmentManager().beginTransaction()
                .hide(certificateHomeFragment)
                .hide(pdfConvertHomeFragment)
                .hide(idPhotoFragment)
                .hide(pdfAiHomeFragment)
                .hide(tableOcrHomeFragment)
                .hide(translateOcrHomeFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        setSplashScreenViewEnable(true);
    }

    void setSplashScreenViewEnable(boolean isShow) {

    }

    /**
     * Called when preview's state has been changed (shown or hidden).
     */
    @UiThread
    public void onPreviewHidden(boolean hidden) {
        // Hides and shows pair up like a counter: for example, two overlays hiding and one showing
        // leaves the count at 1, so the preview is still hidden.
        if (hidden) {
            mPreviewHiddenCount++;
        } else {
            // Clamped at zero, so an extra show cannot drive the count negative and make the next
            // hide be ignored.
            mPreviewHiddenCount = Math.max(0, mPreviewHiddenCount - 1);
        }

        TagLogger.debug("onPreviewHidden %b, count %d", hidden, mPreviewHiddenCount);

        // Notify the fragments only on the first hide and the last show
        if (hidden && mPreviewHiddenCount == 1 || !hidden && mPreviewHiddenCount == 0) {
            // Runs only on the 0-to-1 and 1-to-0 transitions, so fragments see one hide and one
            // show however many overlays stack up.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseMagicFragment) {
                    ((BaseMagicFragment) fragment).onPreviewHidden(hidden);
                }
            }
        }
    }

    /**
     * Implemented by subclasses to decide whether auto-capture may begin.
     */
    public abstract boolean canStartAutoCapture();

    public abstract boolean showFle(boolean show, boolean cameraLongPressed);

    /**
     * @see #isPreviewHidden()
     */
    public boolean canCapture() {
        // Capturing is allowed exactly when no overlay holds the preview hidden.
        return !isPreviewHidden();
    }

    /**
     * Indicates whether the camera preview is currently hidden.
     */
    public boolean isPreviewHidden() {
        return mPreviewHiddenCount > 0;
    }

    /**
     * @return Whether the preview of the current session has been started
     */
    public boolean isPreviewStarted() {
        // Asks the camera holder whether the preview for this texture view and the recorded
        // session id is running; a preview from another session does not count.
        return mCameraHolder.checkPreviewState(mTextureView, mPreviewSessionId);
    }

    /**
     * Each matching branch records the type in the PreviewInfo singleton and picks the visible
     * home. COMMON, OCR_EXTRACT, IMAGE_PUZZLE and ERASE_WRITE all share the plain camera through
     * selectCommonCapture, while a type with no branch changes neither PreviewInfo nor the homes.
     */
    public void changeCurrentScanType(ScanFileType scanFileType) {
        if (scanFileType == ScanFileType.COMMON) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.COMMON);
            //选中的是普通模式
            selectCommonCapture();
        }

        //如果切换证件模式
        if (scanFileType == ScanFileType.CERTIFICATE) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.CERTIFICATE);
            //选中的是证件模式
            selectBeginCertificate();
        }

        if (scanFileType == ScanFileType.PDF_CONVERT) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.PDF_CONVERT);
            //选中的是PDF转换模式
            selectPdfConvert();
        }

        if (scanFileType == ScanFileType.PDF_AI) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.PDF_AI);
            //选中的是PDF AI模式
            selectPdfAiConvert();
        }

        if (scanFileType == ScanFileType.OCR_EXTRACT) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.OCR_EXTRACT);
            //选中的是OCR提取模式
            selectCommonCapture();
        }

        if (scanFileType == ScanFileType.IMAGE_PUZZLE) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.IMAGE_PUZZLE);
            //选中的是图像拼接模式
            selectCommonCapture();
        }

        if (scanFileType == ScanFileType.ID_PHOTO) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.ID_PHOTO);
            //选中的是证件照模式
            selectIdPhoto();
        }

        if (scanFileType == ScanFileType.TABLE_OCR) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.TABLE_OCR);
            //选中的是表格识别模式
            selectTableOcr();
        }

        if (scanFileType == ScanFileType.TRANSLATE_OCR) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.TRANSLATE_OCR);
            //选中的是翻译模式
            selectTranslateOcr();
        }
        if (scanFileType == ScanFileType.ERASE_WRITE) {
            PreviewInfo.INSTANCE.setScanFileType(ScanFileType.ERASE_WRITE);
            //选中的是擦除笔迹模式
            selectCommonCapture();
        }
        // Always forwarded to the actions fragment, whichever branch ran, including for a type
        // with no branch.
        getCameraActionsFragment().changeCurrentScanType(scanFileType);

    }

    /**
     * @see #changeState(State, boolean)
     */
    public void changeStateToPreview() {
        // The state is derived from the camera and saved preferences rather than passed in, so
        // every preview start lands in one of three preview states.
        State state;

        // use front camera for taking selfies without the magic image selection
        if (mCameraHolder.getCameraFacing() == CameraController.CameraFacing.FRONT) {
            // A front-facing camera always gives SELFIE, whatever the magic mode preference says.
            state = State.SELFIE;
        } else {
            // Magic needs both the stored WAS_MAGIC_MODE flag and auto-crop support in the current
            // scan type; for example, a true flag with a scan type whose getAutoCrop is false
            // gives MANUAL.
            final boolean magicMode = MagicPref.getBoolean(this, "WAS_MAGIC_MODE", false) && PreviewInfo.INSTANCE.getScanFileType().getAutoCrop();
            state = magicMode ? State.MAGIC : State.MANUAL;
        }

        changeState(state, false);
    }

    /**
     * Changes the state of the activity.
     * At any time there can be only one state.
     * <p/>
     * It's safe to call this method from either the UI thread or the camera worker thread.
     *
     * @param newState        the new state
     * @param forceStateEqual if true, nothing happens when the new state equals the current state
     * @see #changeStateToPreview()
     * @see StateChangeListener#onStateChange(State, State)
     */
    public void changeState(@NonNull final State newState, final boolean forceStateEqual) {
        // The old state is read before it is overwritten, so listeners receive both values.
        final State state = mState;

        if (forceStateEqual && state == newState) {
            return;
        }

        // Assigned before the listeners run, so getState called inside onStateChange already
        // returns newState.
        mState = newState;

        TagLogger.debug("State changed, new %s old %s", newState, state);

        // With no fragments attached, the state is still stored but nobody is notified.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            // Copied before dispatch because the manager's list can change before the runnable
            // runs when this is called from the camera thread; runOnUiThread runs at once on the
            // UI thread and posts otherwise.
            final List<Fragment> copyOfFragments = new ArrayList<>(fragments);
            runOnUiThread(() -> {
                for (Fragment fragment : copyOfFragments) {
                    if (fragment instanceof StateChangeListener) {
                        ((StateChangeListener) fragment).onStateChange(newState, state);
                    }
                }
            });
        }
    }

    /**
     * Subclasses override this to report a full-screen FLE; the base always says none is showing.
     */
    public boolean isFullscreenFleShowing() {
        return false;
    }

    // Called when the activity is first created
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Create the stateless adapter
        mStatelessAdapter = ((NoteLauncher.Provider) getApplication()).getNoteLauncher();

        // Validate the theme of the activity
        ThemeValidator.attach(this);

        // Initialize the camera if not already done
        if (!CameraController.isInitialized()) {
            // Initializes the camera controller once per process, before the camera holder is
            // fetched from it.
            CameraController.initialize2(this);
        }

        // Initialize the camera holder if not already done
        if (mCameraHolder == null) {
            // The holder is kept if it is already set, so a holder assigned earlier is not
            // replaced.
            mCameraHolder = CameraController.getInstance();
        }

        // Create the image manager
        mImageManager = MagicImageManager.Companion.create(getApplication());

        // Open the magic database
        MagicDatabase.Companion.getDatabase(this);

        // Restore the state if possible
        mState = savedInstanceState != null ? savedInstanceState.getParcelable(EXTRA_STATE) : State.PREVIEW_STOPPED;

        // Parse the magic intent
        mMagicIntent = MagicIntent.wrap(getIntent());

        // A result waiting for the storage permission answer is carried across recreation, so
        // onRequestPermissionsResult can still deliver it.
        final MagicResultIntent storedResultIntent = savedInstanceState != null ? savedInstanceState.getParcelable(EXTRA_PENDING_RESULT_INTENT) : null;
        mPendingResultIntent = storedResultIntent;

        // Just to be sure it's initialized
        AutoCaptureCapable.init();

        // Use last camera type, unless magic mode is forced
        if (savedInstanceState == null && !mMagicIntent.isForceMagicMode()) {
            // Only on a fresh launch, and not when magic mode is forced, does the camera switch to
            // the last used type; after recreation the camera is left as it is.
            mCameraHolder.switchCamera(CameraSettingsFragment.getLastCameraType(this), null);
        }

        // Simulate slow cache for testing purposes
        if (mMagicIntent.isSimulateSlowCache()) {
            MagicBitmapCache.instance().setSimulateSlowCache(true);
        }

        // Create the evernote app helper
        mEvernoteAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState);
        // The loaded flag starts from the helper's own state; otherwise the first connection
        // callback sets it.
        mAppHelperLoaded = mEvernoteAppHelper.isInitialized();

        // Create the storage helper
        mStorageHelper = new StorageHelper(mImageManager, mEvernoteAppHelper, mMagicIntent);

        // Call the super method
        super.onCreate(savedInstanceState);

        // Get the activity visibility helper
        mVisibilityHelper = ActivityVisibilityHelper.get(this);

        // Add callbacks to the camera holder
        mCameraHolder.addListener(mLifecycleListener);

        // Create the handler to run delayed tasks
        mHandler = new Handler(Looper.getMainLooper());

        // Set activity to listen for orientation changes
        mTextureView.setListenForOrientationChange(true);

        // Prevent screen from falling asleep / turning off
        mTextureView.setKeepScreenOn(true);

        // The hidden count and the location-asked flag come back from the bundle, while the native
        // library load task starts only on a fresh launch and reports through
        // onNativeLibraryLoaded.
        if (savedInstanceState != null) {
            mPreviewHiddenCount = savedInstanceState.getInt(EXTRA_PREVIEW_HIDDEN, 0);
            mAskedForLocationPermission = savedInstanceState.getBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, false);
        } else {
            new InitNativeLibraryTask().start(this, "loadNativeLibrary");
        }

        // Runs on every creation, including recreation after a configuration change.
        PushHelper.onUserLoggedIn(this);
    }

    /**
     * Initialization of library native code.
     * Called when {@link InitNativeLibraryTask} for magic native library initialization was finished.
     */
    @TaskResult(id = "loadNativeLibrary")
    public void onNativeLibraryLoaded(Boolean result) {
        // Matched to the InitNativeLibraryTask started in onCreate by the "loadNativeLibrary" id;
        // the result flag is not checked.
        TagLogger.debug("Native library loaded");
    }

    @Override
    public void onPermissionExplained(@NonNull ExplainPermissionFragment.Explanation explanation, boolean ok) {
        // Each explanation maps to its follow-up when the user confirms; for any explanation not
        // listed, the default branch throws IllegalStateException.
        switch (explanation) {
            case CAMERA:
            case CAMERA_DENIED:
                // Show camera settings dialog, if "ok" was selected
                if (ok) {
                    // Opens this app's system details page so the user can grant camera access by
                    // hand, since the runtime prompt is no longer offered in these states.
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION);
                } else {
                    // Declining leaves the camera unusable, so the splash is taken down instead of
                    // waiting for a preview.
                    hideSplashScreenView();
                }
                break;
            case LOCATION:
                // Ask for location permission, if "ok" was selected
                if (ok) {
                    // Only this explanation leads to a runtime request; LOCATION_DENIED goes to
                    // the settings page instead.
                    askForLocationPermission();
                }
                break;
            case LOCATION_DENIED:
                // Show location settings dialog, if "ok" was selected
                if (ok) {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION);
                }
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Hide the {@link SplashScreenView} when permissions are denied
     */
    void hideSplashScreenView() {
        // Looks the splash up by id and hides it without animation, only when it exists and is
        // visible; otherwise nothing happens.
        final SplashScreenView splashScreenView = findViewById(R.id.amsc_splash_screen);
        if (splashScreenView != null && splashScreenView.getVisibility() == View.VISIBLE) {
            splashScreenView.hide(false);
        }
    }

    abstract View getBottomTray();

    protected void initShowBeginCertificateFragment() {
        // Both branches show the bottom tray; only the certificate scan type also switches to the
        // certificate home.
        if (PreviewInfo.INSTANCE.getScanFileType() == ScanFileType.CERTIFICATE) {
            selectBeginCertificate();
            getBottomTray().setVisibility(View.VISIBLE);
        } else {
            getBottomTray().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide or show preview and ad
     */
    public void changePreviewAndAdVisibility() {

    }

    /**
     * Opens the certificate capture for the chosen type, as the begin button of the certificate
     * home page does.
     */
    public void startCertificateFragment(CertificateType certificateType) {
        // The chosen type is put into the PreviewInfo singleton before the capture activity
        // starts.
        PreviewInfo.INSTANCE.setCertificateType(certificateType);
        IdScanCameraActivity.Launcher.start(this);
    }

    /**
     * Leaves the certificate scan and returns to the certificate home page, the state the
     * certificate capture screen restores when it finishes.
     */
    public void exitScanCertificateMode() {
        // Runs the full scan type switch, so PreviewInfo, the visible home and the actions
        // fragment are all reset to certificate mode.
        changeCurrentScanType(ScanFileType.CERTIFICATE);
    }

    /**
     * Stores the mode the user picked for the image; the edit goes through the image manager.
     */
    public void onModeChanged(@NonNull MagicImage image, @NonNull ImageType imageType) {
        // The mode change goes through the image's editor and takes effect only on apply().
        image.edit().setImageMode(imageType).apply();
    }

    /**
     * Removes the business card overlay and shows the preview again, which the overlay hid when it
     * was attached.
     *
     * @param animate whether the overlay fades out
     */
    public void hideBusinessCardFle(boolean animate) {
        // onPreviewHidden(false) is called only if the overlay is found, which keeps the hide
        // counter balanced against the hide made when it was attached.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FleBusinessCardFragment");
        if (fragment != null) {
            // A fade transition is used when animated, otherwise none.
            mVisibilityHelper.removeFragment(fragment, animate ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
            onPreviewHidden(false);
        }
    }

    /**
     * Asks for location permission.
     */
    private void askForLocationPermission() {
        // Pairs with onRequestPermissionsResult: the camera is kept through the pause caused by
        // the permission dialog and the preview counts as hidden, and both are undone once a
        // location result arrives.
        mAskedForLocationPermission = true;

        mCameraAdapter.setReleaseCameraInOnPause(false);
        onPreviewHidden(true);

        PermissionManager.get().requestPermissionAsyncInActivity(Permission.LOCATION, this);
    }

    /**
     * Exit magic with the specified result.
     * <p/>
     * This method can be called either from UI thread or a background thread.
     */
    public void exit(final boolean success, @NonNull final ResultType resultType) {
        final MagicResultIntent result;

        // Each result type builds a MagicResultIntent with the matching payload; any other type
        // reaches the default branch and throws.
        switch (resultType) {
            case OPEN_ALBUM:
                result = MagicResultIntent.create(success, null)
                        .setOpenAlbum(true);
                break;
            case IMAGES:
                // The image list comes from this activity's manager, while the PDF path in the
                // next branches is read from the manager singleton.
                result = MagicResultIntent.create(success, mImageManager.createResultList());
                break;
            case PDF:
                result = MagicResultIntent.create(success, null)
                        .setPdfFilePath(MagicImageManager.Companion.instance().getResultPdfFilePath());
                break;
            case IMAGES_AND_PDF:
                result = MagicResultIntent.create(success, mImageManager.createResultList())
                        .setPdfFilePath(MagicImageManager.Companion.instance().getResultPdfFilePath());
                break;
            default:
                throw new IllegalStateException("not implemented");
        }

        exit(result);
    }

    /**
     * Exit magic with the specified result.
     * <p/>
     * This method can be called either from UI thread or a background thread.
     */
    public void exit(final boolean success) {
        exit(success, ResultType.DEFAULT);
    }

    /**
     * Launches the gallery to select an image.
     * <p/>
     * This method can be called either from UI thread or a background thread.
     */
    public void launchGallery() {
        // Add mode 0 is the plain gallery launch; getCallingActivity is non-null only when this
        // activity was started for a result, which tells the gallery whether it works for a
        // caller.
        final Intent intent = MagicGalleryActivity.create(this, 0);
        mStatelessAdapter.prepareIntent(getIntent(), intent);
        intent.putExtra(MagicGalleryActivity.EXTRA_FOR_CALLER, getCallingActivity() != null);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void launchOcrExtract() {
        // The extract screen gets this activity's MagicIntent and a null last argument, and its
        // result comes back under REQUEST_CODE_EXTRACT.
        final Intent intent = MagicExtractActivity.create(this, 0, getMagicIntent(), null);
        mStatelessAdapter.prepareIntent(getIntent(), intent);
        startActivityForResult(intent, REQUEST_CODE_EXTRACT);
    }

    public void launchImagePuzzle() {
        Intent intent = MagicPuzzleActivity.create(this, getMagicIntent());
        // The preview images are passed as a fresh ArrayList under EXTRA_IMAGE_LIST, taken from
        // PreviewInfo at the moment of launch.
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_LIST", new ArrayList<>(PreviewInfo.INSTANCE.getPreviewImageList()));
        mStatelessAdapter.prepareIntent(getIntent(), intent);
        startActivityForResult(intent, REQUEST_CODE_PUZZLE);
    }

    public void launchEraseWrite() {
        final Intent intent = MagicEraseWriteActivity.create(this);
        mStatelessAdapter.prepareIntent(getIntent(), intent);
        startActivityForResult(intent, REQUEST_CODE_ERASE);
    }

    /**
     * Launches the gallery to select an image.
     * <p/>
     * This method can be called either from UI thread or a background thread.
     *
     * @param addMode       the mode of adding images, used for preselection when multiple images can be selected
     * @param optionsCompat if not null, activity shared element features might be used
     */
    public void launchGallery(final int addMode, @Nullable final ActivityOptionsCompat optionsCompat) {
        // Same launch as the one-argument version, except the add mode is passed on for
        // preselection.
        final Intent intent = MagicGalleryActivity.create(this, addMode);
        mStatelessAdapter.prepareIntent(getIntent(), intent);
        intent.putExtra(MagicGalleryActivity.EXTRA_FOR_CALLER, getCallingActivity() != null);

        // The options bundle is passed only when given, enabling shared-element transitions.
        if (optionsCompat != null) {
            startActivityForResult(intent, REQUEST_CODE_GALLERY, optionsCompat.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }


    /**
     * Exit magic with the specified result intent.
     * <p/>
     * This method can be called either from UI thread or a background thread.
     *
     * @param intent The result intent
     */
    public void exit(@NonNull final MagicResultIntent intent) {
        // Public entry; the permission callback alone uses the private overload with forceFinish
        // true.
        exit(intent, false);
    }

    /**
     * {@code forceFinish} is true when a pending result is delivered after the storage permission callback.
     */
    private void exit(@NonNull final MagicResultIntent intent, boolean forceFinish) {
        // Create the intent
        Intent resultIntent = null;

        // forceFinish is used only in this log line; the rest of the method runs the same for both
        // callers.
        TagLogger.debug("exit %b, forceQuit %b", intent.isSuccess(), forceFinish);

        // Set the result code and data
        if (intent.isSuccess()) {
            // Only a successful result carries data; a failed one sets RESULT_CANCELED and
            // resultIntent stays null, so the note launch below gets null extras.
            resultIntent = intent.createIntent();
            // Set the result to success
            setResult(RESULT_OK, resultIntent);
        } else {
            // Set the result to cancel
            setResult(RESULT_CANCELED);
        }

        final ArrayList<MagicImageResult> images = intent.getImageResults();
        // Builds a log summary; for example, two results with modes A and B log "captured 2 images
        // [A, B]", and a null list logs 0 images.
        final StringBuilder sb = new StringBuilder("captured ").append(images == null ? 0 : images.size()).append(" images");
        if (images != null && !images.isEmpty()) {
            final int imageCount = images.size();
            final ImageType[] types = new ImageType[imageCount];
            for (int i = 0; i < imageCount; i++) {
                types[i] = images.get(i).getImageMode();
            }
            sb.append(" ").append(Arrays.toString(types));
        }
        TagLogger.debug(sb.toString());

        // Launch the new note activity if necessary
        if (shouldLaunchNewNoteActivity(intent)) {
            // Extras are taken from the result intent, so the launched note sees the same data the
            // caller would.
            final Bundle extras = resultIntent != null ? resultIntent.getExtras() : null;
            mStatelessAdapter.onLaunch(this, extras);
        }

        // Finish the activity
        finish();

        // Schedule a file cleanup
        CleanupService.start(this, intent.isSuccess(), !TextUtils.isEmpty(intent.getPdfFilePath()));
    }

    /**
     * The gallery's pages handed back (its export, for a caller's result) end the camera with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful gallery result ends the camera, passing on the result type the gallery
        // reported; every other request code or result code goes to super.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
            exit(true, GalleryResultIntent.wrap(data).getResultType());
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The listener is removed before super.onDestroy, so the shared controller no longer calls
     * back into this activity.
     */
    @Override
    protected void onDestroy() {
        // Remove camera lifecycle listener
        mCameraHolder.removeListener(mLifecycleListener);

        // Call the super method
        super.onDestroy();
    }


    @Override
    protected CameraAdapter createCameraAdapter() {
        // The base adapter is configured to restore camera settings and to release the camera in
        // onPause; askForLocationPermission turns the release off temporarily.
        final CameraAdapter adapter = super.createCameraAdapter();

        // Restore the camera settings
        adapter.setRestoreCameraSettings(true);

        // Release the camera in onPause()
        adapter.setReleaseCameraInOnPause(true);

        return adapter;
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        // A long press on the hardware camera key runs autofocus and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            getCameraActionsFragment().autoFocus();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The camera key's release triggers a capture through the tray; the event is consumed even
        // when the tray is absent.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (getMagicTrayFragment() != null) {
                getMagicTrayFragment().onCapturePressed();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Call the super method
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Resolve the Camera Access Permission
        PermissionManager.PermissionState permissionState = PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults);

        // Resolve the Location Access Permission
        final PermissionManager.PermissionState locationState = PermissionManager.get().resolveResult(Permission.LOCATION, permissions, grantResults);

        // Camera and location results are resolved from the same arrays, because one callback can
        // carry either request.
        TagLogger.debug("cameraGrantResult=" + permissionState + ", locationGrantResult=" + locationState);

        final ExplainPermissionFragment.Explanation explanation;

        // EXPLAIN and DENIED both take down the splash and choose an explanation; any other camera
        // state, such as granted or not requested, shows none.
        switch (permissionState) {
            case EXPLAIN:
                explanation = ExplainPermissionFragment.Explanation.CAMERA;
                hideSplashScreenView();
                break;
            case DENIED:
                explanation = ExplainPermissionFragment.Explanation.CAMERA_DENIED;
                hideSplashScreenView();
                break;
            default:
                explanation = null;
                break;
        }

        Fragment explainPermissionFragment = null;
        if (explanation != null) {
            explainPermissionFragment = ExplainPermissionFragment.create(explanation);
        }

        // NOT_REQUESTED means this callback was not about location, so the pause and hide steps
        // from askForLocationPermission are undone only for real location answers.
        if (locationState != PermissionManager.PermissionState.NOT_REQUESTED) {

            // release the camera in onPause() again
            mCameraAdapter.setReleaseCameraInOnPause(true);

            // make sure that onPreviewHidden(hidden = false) gets called when the permission popup is canceled via the back button
            onPreviewHidden(false);

            // Image quality config is enabled only on a granted answer; a denial leaves it as it
            // was.
            if (locationState == PermissionManager.PermissionState.GRANTED) {
                ImageQualityConfig.getInstance().setEnabled(this, true);
            }
        }

        // If there is explanation fragment, ask for reason
        if (explainPermissionFragment != null) {
            // The explanation replaces whatever is in the dialog container, and the tray's pending
            // permission flag is cleared so it stops waiting.
            mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, explainPermissionFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            final MagicTrayFragment magicTrayFragment = getMagicTrayFragment();
            if (magicTrayFragment != null) {
                magicTrayFragment.setPermissionPending(false);
            }
        }

        // permissionState is reused for the storage result; the camera value is no longer needed
        // at this point.
        permissionState = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults);
        // A pending result is delivered whether storage is granted or denied; any other state
        // keeps it pending for a later callback.
        if (mPendingResultIntent != null) {
            switch (permissionState) {
                case GRANTED:
                case DENIED:
                    exit(mPendingResultIntent, true);
                    break;
                default:
                    break;
            }
        }
    }

    public void showExplainDialog() {
        // Same CAMERA explanation and tray reset as the EXPLAIN path in
        // onRequestPermissionsResult, without resolving any permission result.
        final Fragment explainPermissionFragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA);
        mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, explainPermissionFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        final MagicTrayFragment magicTrayFragment = getMagicTrayFragment();
        if (magicTrayFragment != null) {
            magicTrayFragment.setPermissionPending(false);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The app helper saves its own state into the same bundle it receives again in its
        // constructor in onCreate.
        mEvernoteAppHelper.onSaveInstanceState(outState);

        outState.putInt(EXTRA_PREVIEW_HIDDEN, mPreviewHiddenCount);
        outState.putBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, mAskedForLocationPermission);
        outState.putParcelable(EXTRA_STATE, mState);

        final MagicResultIntent pendingResultIntent = mPendingResultIntent;
        // Written only when a result is pending; onCreate then reads null, as expected.
        if (pendingResultIntent != null) {
            outState.putParcelable(EXTRA_PENDING_RESULT_INTENT, pendingResultIntent);
        }
    }

    /**
     * All fragments are detached and the pending transactions run before super handles the change,
     * then all are attached again and BaseMagicFragment instances get the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Temporarily detach all fragments.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        final StringBuilder fragmentBuilder = new StringBuilder("{");
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                // The class names are collected only for the log line; null entries in the
                // manager's list are logged as "null" and skipped for detach.
                fragmentBuilder.append(fragment.getClass()).append(", ");

                mVisibilityHelper.detachFragment(fragment, 0);
            } else {
                fragmentBuilder.append("null, ");
            }
        }
        // Makes the detaches take effect now, before super.onConfigurationChanged runs.
        getSupportFragmentManager().executePendingTransactions();

        // remove the last comma and whitespace
        if (fragmentBuilder.length() >= 3) {
            // Cuts the trailing ", " from a non-empty list; for example "{A, B, " becomes "{A, B"
            // and then "{A, B}", while an empty list stays "{" and becomes "{}".
            fragmentBuilder.delete(fragmentBuilder.length() - 2, fragmentBuilder.length());
        }
        fragmentBuilder.append('}');
        TagLogger.debug("onConfigurationChanged, fragments %s", fragmentBuilder);

        super.onConfigurationChanged(newConfig);

        // Attach all fragments again.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                // Null entries are skipped for attach, and the instanceof check below is false for
                // null, so they get no callback.
                mVisibilityHelper.attachFragment(fragment, 0);
            }

            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onConfigurationChangedExtension(newConfig);
            }
        }
    }

    /**
     * Checks if we should launch a new note activity.
     * <p/>
     * Never for business cards. Otherwise at least one image must be available and magic must
     * have been started without extras, with the main action or with a forced new note intent.
     */
    private boolean shouldLaunchNewNoteActivity(final MagicResultIntent intent) {
        // Business cards never open a new note, even with images.
        if (intent.isBusinessCard()) {
            return false;
        }

        final ArrayList<MagicImageResult> imageResults = intent.getImageResults();
        if (imageResults != null && !imageResults.isEmpty()) {
            // With at least one image, the note opens when there is no launch intent, the intent
            // has no extras, its action is ACTION_MAIN or the MagicIntent forces it; with a null
            // or empty list it never opens.
            return getIntent() == null
                    || getIntent().getExtras() == null
                    || Intent.ACTION_MAIN.equals(getIntent().getAction())
                    || mMagicIntent.isForceStartNewNoteIntent();
        }

        return false;
    }

    /**
     * @return The storage helper
     */
    public StorageHelper getStorageHelper() {
        // Shared with fragments; built in onCreate from the image manager, app helper and
        // MagicIntent.
        return mStorageHelper;
    }

    @UiThread
    public void onCapturePressed(final boolean forWhiteboardAutoCapture, final boolean startAutoCapture) {
        //如果单张数量已满，则进入自动模式
        final PreviewInfo instance = PreviewInfo.INSTANCE;
        // In OCR extract mode, 20 or more images switches the actions fragment's magic mode, shows
        // the limit toast and skips the capture.
        if (instance.getScanFileType() == ScanFileType.OCR_EXTRACT) {
            if (instance.getImagesCount() >= 20) {
                getCameraActionsFragment().changeMagicMode();
                ToastUtils.showLongText(getString(R.string.album_toast_ocr_limit, String.valueOf(20)));
                return;
            }
        }

        //如果是擦除笔迹且没有登录，跳转到登录页
        if (instance.getScanFileType() == ScanFileType.ERASE_WRITE) {
            // Erase write needs an active account; without one, the login screen is launched or a
            // toast is shown, and nothing is captured.
            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                AppHelper.launchLoginOrToast(this, "erase_write_camera_capture");
                return;
            }
        }

        if (instance.getScanFileType() == ScanFileType.ERASE_WRITE) {
            // The same 20 image limit applies to erase write, but here only the toast is shown and
            // the mode stays as it is.
            if (instance.getImagesCount() >= 20) {
                ToastUtils.showLongText(getString(R.string.album_toast_ocr_limit, String.valueOf(20)));
                return;
            }
        }

        CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
        // With auto flash and continuous-picture focus, an explicit autofocus runs before the
        // capture is handed to the capture fragment; other settings capture directly.
        if (cameraSettings != null && cameraSettings.getFlashMode() == CameraSettings.FlashMode.AUTO && cameraSettings.getFocusMode() == CameraSettings.FocusMode.CONTINUOUS_PICTURE) {
            TagLogger.debug("getFlashMode = " + cameraSettings.getFlashMode() + ", getFocusMode = " + cameraSettings.getFocusMode());
            CameraActionsFragment cameraActionsFragment = getCameraActionsFragment();
            cameraActionsFragment.autoFocus();
        }

        // The capture itself is delegated; both flags pass through unchanged.
        getCameraCaptureFragment().onCapturePressed(forWhiteboardAutoCapture, startAutoCapture);
    }

    @UiThread
    public void onCaptureLongPressed(@RawRes int sound) {
        // The raw sound resource is passed on to the capture fragment unchanged.
        getCameraCaptureFragment().onCaptureLongPressed(sound);
    }

    public State getState() {
        // Can be read from any thread, as changeState writes it from either the UI or the camera
        // thread.
        return mState;
    }

    /**
     * @return {@code true} if the auto-capturing is enabled by the user in the tutorial
     */
    public abstract boolean isAutoCaptureEnabled();

    @Nullable
    public abstract AutoCaptureFragment getAutoCaptureFragment();

    @Nullable
    public abstract CaptureHintFragment getCaptureHintFragment();

    public EvernoteAppHelper getEvernoteAppHelper() {
        return mEvernoteAppHelper;
    }

    public NoteLauncher getStatelessAdapter() {
        return mStatelessAdapter;
    }

    /**
     * The lazy getters look their fragment up by tag on first use and cache it; a failed lookup
     * returns null and is retried on the next call.
     */
    public CameraActionsFragment getCameraActionsFragment() {
        if (mCameraActionsFragment == null) {
            mCameraActionsFragment = (CameraActionsFragment) getSupportFragmentManager().findFragmentByTag("CameraActionsFragment");
        }

        return mCameraActionsFragment;
    }

    public CameraCaptureFragment getCameraCaptureFragment() {
        if (mCameraCaptureFragment == null) {
            mCameraCaptureFragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentByTag("CameraCaptureFragment");
        }

        return mCameraCaptureFragment;
    }

    public MagicTrayFragment getMagicTrayFragment() {
        if (mMagicTrayFragment == null) {
            mMagicTrayFragment = (MagicTrayFragment) getSupportFragmentManager().findFragmentByTag("MagicTrayFragment");
        }

        return mMagicTrayFragment;
    }

    public PreviewBaseFragment getImagePreviewFragment() {
        if (mImagePreviewFragment == null) {
            mImagePreviewFragment = (PreviewBaseFragment) getSupportFragmentManager().findFragmentByTag(PreviewBaseFragment.TAG);
        }

        return mImagePreviewFragment;
    }

    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    /**
     * Counts only the images the manager holds in PROCESSING mode.
     */
    public int getProcessingImageCount() {
        return mImageManager.getSize(ImageType.PROCESSING, false);
    }

    /**
     * Unlike the select methods, which use the field directly, this getter can fill it from the
     * fragment manager.
     */
    public TableOcrHomeFragment getTableOcrFragment() {
        if (tableOcrHomeFragment == null) {
            tableOcrHomeFragment = (TableOcrHomeFragment) getSupportFragmentManager().findFragmentByTag("TableOcrHomeFragment");
        }

        return tableOcrHomeFragment;
    }

    public TranslateOcrHomeFragment getTranslateOcrHomeFragment() {
        if (translateOcrHomeFragment == null) {
            translateOcrHomeFragment = (TranslateOcrHomeFragment) getSupportFragmentManager().findFragmentByTag("TranslateOcrHomeFragment");
        }

        return translateOcrHomeFragment;
    }

    /**
     * Fragments are asked in manager order, and the first added OnBackPressed fragment that
     * returns true consumes the event.
     */
    @Override
    public void onBackPressed() {
        //allow all fragments to handle the back button, e.g. dismissing dialogs
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                // isAdded is checked so a fragment that is leaving does not act on the key.
                if (fragment instanceof OnBackPressed && fragment.isAdded() && ((OnBackPressed) fragment).onBackPressed()) {
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) {
            // ask for confirmation unless nothing was captured and the preview is shown
            if (PreviewInfo.INSTANCE.getImagesCount() > 0 || !getState().isPreviewState()) {
                mVisibilityHelper.showDialog(new ConfirmExitDialogFragment(), "ConfirmExitDialogFragment");
            } else {
                exit(false);
            }
        }
    }


}
