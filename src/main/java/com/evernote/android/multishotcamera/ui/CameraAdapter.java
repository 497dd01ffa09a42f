/*
 * Keeps the shared CameraController open and previewing into a texture view while an activity
 * moves through its lifecycle, and handles camera permission, saved settings and tap-to-focus
 * along the way. The lifecycle methods set or clear a stopping flag, then call either
 * openCameraAndStartPreview or stopAndCloseCamera. Controller callbacks (through
 * mLifecycleListener) and texture callbacks call the open path again, so opening moves forward one
 * step each time the camera or the surface becomes ready. State shared by these paths includes the
 * preview session id, the stopping and permission-pending flags, and a snapshot of the settings
 * for the saved instance state. A single-thread executor, created when first needed, watches
 * controller futures and asks the controller to recover if one hangs.
 */
package com.evernote.android.multishotcamera.ui;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scanner.ScannerApi;
import app.update.ScannableChannelChecker;
import camerautil.AutoFocusTask;
import helper.SessionInitializer;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.R;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging2.TagLogger;

/**
 * Binds the {@link CameraController} to an activity's lifecycle and a texture view.
 */

public class CameraAdapter {

    /**
     * Bundle keys that onSavedInstanceState writes and onCreate reads back.
     */
    private static final String CAMERA_SETTINGS_KEY = "CAMERA_SETTINGS_KEY";
    private static final String PERMISSION_PENDING_KEY = "PERMISSION_PENDING_KEY";

    /**
     * Shared controller from getInstance(). mLifecycleListener is added to it in onStart and
     * removed in onStop.
     */
    private final CameraController mCameraHolder;
    private final PermissionManager mPermissionManager;
    /**
     * Synchronized so that adds and removes do not corrupt the list while onSurfaceTextureUpdated
     * copies it.
     */
    private final List<FirstFrameListener> mFirstFrameListeners;
    private FocusTouchCallback mFocusTouchCallback;
    private AutoFitTextureView mTextureView;
    private ExecutorService mExecutorService;
    /**
     * Stays -1 until a preview starts for this adapter's texture view. Stopping and releasing use
     * it so that only this adapter's own session is affected.
     */
    private int mPreviewSessionId;

    private PermissionListener mPermissionListener;
    /**
     * When true, onPause stops and releases the camera while waiting on each step, and onResume
     * opens it again.
     */
    private boolean mReleaseCameraInOnPause;
    private boolean mRestoreCameraSettings;

    // restore this
    private CameraSettings.ParcelableHelper mSettingsToSave;
    /**
     * Comes from the bundle in onCreate or is copied in onSavedInstanceState. It is merged once
     * after the next matching preview start, and only if mRestoreCameraSettings is set.
     */
    private CameraSettings.ParcelableHelper mRestoredSettings;

    // restoring and closing state
    private boolean mWaitForFirstFrame;
    /**
     * Volatile so that a value written by a lifecycle method is seen by callbacks reading it on
     * other threads.
     */
    private volatile boolean mStoppingCamera;
    /**
     * Set once a permission request has been handled, so later open attempts do not ask again. It
     * is saved in the bundle so it survives recreation, and onCameraPermissionGranted clears it.
     */
    private volatile boolean mPermissionPending;

    private Activity mActivity;

    // registered as a listener to the camera controller
    private final CameraListener mLifecycleListener = new CameraListener.CameraListenerAdapter() {
        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings appliedSettings) {
            // Takes a fresh snapshot on every settings change, so onSavedInstanceState always
            // writes the latest values.
            mSettingsToSave = mCameraHolder.getCameraSettings().toParcelable();
        }

        @Override
        public void onCameraOpened() {
            // Goes back through the open path, which now finds the camera opened and can start the
            // preview.
            openCameraAndStartPreview();
        }

        @Override
        public void onCameraPreviewStarted() {
            // check for correct target
            if (!mCameraHolder.isPreviewStartedFor(mTextureView)) {
                // The preview belongs to a different surface, so its session id and settings must
                // not be taken over.
                return;
            }

            // Remembered for stopPreview in onSurfaceTextureDestroyed and stopAndCloseCamera.
            mPreviewSessionId = mCameraHolder.getCameraSessionId();
            mSettingsToSave = mCameraHolder.getCameraSettings().toParcelable();
            // Installed again now because setFocusTouchCallback only attaches the touch listener
            // once the preview has started.
            setFocusTouchCallback(mFocusTouchCallback);

            if (CameraSettings.FocusMode.AUTO.equals(mCameraHolder.getCameraSettings().getFocusMode())) {
                // make sure to always focus after preview started
                new AutoFocusTask(mTextureView).start();
            }

            // ask for restoring camera settings
            if (mRestoreCameraSettings && mRestoredSettings != null) {
                // Merged asynchronously. The field is cleared afterwards so a later preview
                // restart does not apply the same values again.
                mCameraHolder.getCameraSettings()
                        .edit()
                        .mergeParcelable(mRestoredSettings)
                        .applyAsync();

                mRestoredSettings = null;
            }

            // Arms a one-shot notification that the next texture update delivers to the
            // first-frame listeners.
            mWaitForFirstFrame = true;
        }

        @Override
        public void onCameraPreviewStoppedUi() {
            // Taps made while the preview is stopped no longer send focus requests.
            mTextureView.setOnTouchListener(null);
        }
    };

    // internal listener in combination with #processTouchEvent()
    private final View.OnTouchListener mFocusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP starts a focus request. Returning true for every event keeps the view
            // receiving the rest of the gesture, including the UP.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                processTouchEvent(v, event);
            }
            return true;
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            TagLogger.debug("texture available %dx%d", width, height);
            // The surface can become ready after the camera has opened, so the open path is tried
            // again here.
            openCameraAndStartPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            TagLogger.debug("texture size changed %dx%d", width, height);

            // refresh transform when size changes
            mCameraHolder.refreshPreviewTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            TagLogger.debug("texture destroyed");
            try {
                // Blocks for up to 3 s while the stop finishes. Returning true then lets the
                // TextureView release the SurfaceTexture.
                getAndLogTime(mCameraHolder.stopPreview(mPreviewSessionId), "stopPreview()");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Cleared before notifying so the listeners fire once per preview start.
            if (mWaitForFirstFrame) {
                mWaitForFirstFrame = false;

                if (!mFirstFrameListeners.isEmpty()) {
                    // Iterates over a copy so a listener can remove itself during its callback
                    // without a ConcurrentModificationException.
                    for (FirstFrameListener listener : new ArrayList<>(mFirstFrameListeners)) {
                        listener.onFirstFrameAvailable();
                    }
                }
            }
        }
    };

    public interface FirstFrameListener {
        void onFirstFrameAvailable();
    }

    /**
     * onTouch receives the raw tap position and the view size before the focus request goes out.
     * onFocus receives the controller's focus result.
     */
    public interface FocusTouchCallback extends CameraController.FocusCallback {
        void onTouch(float x, float y, int normalizedWidth, int normalizedHeight);

        @Override
        void onFocus(boolean success, boolean locked);

        void onCancelFocus();
    }

    public CameraAdapter(@NonNull Activity activity) {
        mActivity = activity;
        mCameraHolder = CameraController.getInstance();
        mPermissionManager = PermissionManager.get();
        mPreviewSessionId = -1;
        mFirstFrameListeners = Collections.synchronizedList(new ArrayList<FirstFrameListener>());
    }

    /**
     * Queues a watchdog on the executor that waits up to 4 s for the future. A timeout, an
     * interruption or a failure logs a warning and asks the controller to recover. A null future
     * or a shut-down executor skips the watchdog. The executor must be non-null, which
     * openCameraAndStartPreview ensures before calling this.
     */
    private void cancelTaskWhenBlocking(final Future<?> future) {
        if (future != null && !mExecutorService.isShutdown()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        future.get(4, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        TagLogger.warn("Worker thread in CameraHolder is hanging");
                        mCameraHolder.recoverCameraAsync();
                    }
                }
            });
        }
    }

    /**
     * Blocks the caller for up to 3 s and logs the elapsed time, for example 12,500,000 ns logged
     * as 12.5ms. Failures and timeouts are logged, not thrown.
     */
    private void getAndLogTime(Future<?> future, String msg) {
        try {
            if (future != null) {
                long start = System.nanoTime();
                future.get(3, TimeUnit.SECONDS);
                long end = System.nanoTime();
                TagLogger.debug("%s - %.1fms", msg, (end - start) / 1E6f);
            } else {
                TagLogger.debug("%s - future was null", msg);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException ignore) {
            TagLogger.error(ignore);
        }
    }

    /**
     * Stops the preview of the current session, then either schedules a delayed release or
     * releases now. The stopping flag is set first so that controller and texture callbacks
     * arriving during teardown return early from openCameraAndStartPreview(). Only onStart(),
     * onResume() and onConfigurationChangedAfterUpdateUi() clear it.
     */
    private void stopAndCloseCamera(boolean delayClose, boolean wait) {
        // early state change
        mStoppingCamera = true;

        // can't delay close while waiting
        if (wait) {
            // Waiting means the release has to happen now.
            delayClose = false;
        }

        // only stop the preview of an active session
        if (mCameraHolder.isSessionActive(mPreviewSessionId)) {
            Future<?> stopFuture = mCameraHolder.stopPreview(mPreviewSessionId);
            if (wait) {
                getAndLogTime(stopFuture, "stopPreview(), previewSessionId " + mPreviewSessionId);
            }
        } else {
            TagLogger.debug("preview not started, previewSessionId %d", mPreviewSessionId);
        }

        if (delayClose) {
            // Leaves the release to the controller's delayed path for this session.
            mCameraHolder.releaseDelayed(mPreviewSessionId);
        } else {
            // need to access future, otherwise it might happen that #release() gets called before
            // #open() finished opening the camera
            getAndLogTime(mCameraHolder.getOpenCameraFuture(), "openingFuture");

            if (mCameraHolder.isCameraClosed()) {
                Future<?> releaseFuture = mCameraHolder.releaseCamera(mPreviewSessionId);
                if (wait) {
                    getAndLogTime(releaseFuture, "release()");
                }

            } else {
                TagLogger.debug("camera not opened");
            }
        }

        if (mExecutorService != null) {
            // shutdown still runs any watchdogs already queued. The field is nulled so the next
            // open creates a fresh executor.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public void addFirstFrameListener(@NonNull FirstFrameListener listener) {
        // Duplicates are ignored, so each listener is called once per first frame.
        if (!mFirstFrameListeners.contains(listener)) {
            mFirstFrameListeners.add(listener);
        }
    }

    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    public void onCameraPermissionGranted() {
        // permission dance is done
        mPermissionPending = false;
        // The flag is cleared first so a later check can request the permission again.
        openCameraAndStartPreview();
    }

    public void onConfigurationChangedAfterUpdateUi(View view) {
        TagLogger.debug("onConfigurationChanged after");
        // After a configuration change the layout holds a new texture view, so the surface
        // listener is attached again. Clearing the stopping flag lets the open path run; a camera
        // in error is recovered instead.
        mTextureView = view.findViewById(R.id.textureView_camera);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mStoppingCamera = false;
        if (mCameraHolder.hasCameraError()) {
            mCameraHolder.recoverCameraAsync();
        } else {
            openCameraAndStartPreview();
        }
    }

    public void onConfigurationChangedBeforeUpdateUi() {
        // With window focus, the release is handed to releaseDelayed. Without it, the camera is
        // released now, but without waiting on the stop or release futures.
        final boolean hasFocus = mActivity.hasWindowFocus();
        TagLogger.debug("onConfigurationChanged before, close delayed " + hasFocus);
        stopAndCloseCamera(hasFocus, false);
    }

    public void onCreate(View view, Bundle savedInstanceState) {
        TagLogger.debug("onCreate");

        if (savedInstanceState == null) {
            // Runs only on first creation, not when the activity is recreated.
            SessionInitializer.initialize();
        }

        mTextureView = view.findViewById(R.id.textureView_camera);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

        if (savedInstanceState != null) {
            // These settings are merged later in onCameraPreviewStarted, if restoring is enabled.
            mRestoredSettings = savedInstanceState.getParcelable(CAMERA_SETTINGS_KEY);
            mPermissionPending = savedInstanceState.getBoolean(PERMISSION_PENDING_KEY, false);
        }
    }

    public void onPause() {
        TagLogger.debug("onPause, release %b", mReleaseCameraInOnPause);
        if (mReleaseCameraInOnPause) {
            // Stops and releases synchronously, waiting up to 3 s on each future.
            stopAndCloseCamera(false, true);
        }
    }

    public void onResume() {
        TagLogger.debug("onResume, release %b", mReleaseCameraInOnPause);
        // Cleared regardless of the release setting, so texture and controller callbacks can open
        // the camera again.
        mStoppingCamera = false;
        if (mReleaseCameraInOnPause) {
            openCameraAndStartPreview();
        }
    }

    public void onSavedInstanceState(Bundle bundle) {
        if (mSettingsToSave != null) {
            bundle.putParcelable(CAMERA_SETTINGS_KEY, mSettingsToSave);
            // Also kept in memory, so if the activity is not recreated the next preview start can
            // still merge these settings.
            mRestoredSettings = mSettingsToSave;
        }
        bundle.putBoolean(PERMISSION_PENDING_KEY, mPermissionPending);
    }

    public void onStart() {
        TagLogger.debug("onStart");
        mStoppingCamera = false;
        // Registered before opening so the opened and preview-started callbacks from this attempt
        // reach the adapter.
        mCameraHolder.addListener(mLifecycleListener);
        if (mCameraHolder.hasCameraError()) {
            mCameraHolder.recoverCameraAsync();
        } else {
            openCameraAndStartPreview();
        }
    }

    public void onStop() {
        final boolean hasFocus = mActivity.hasWindowFocus();
        TagLogger.debug("onStop, close delayed " + hasFocus);
        // The listener is removed only after the stop has been requested.
        stopAndCloseCamera(hasFocus, false);
        mCameraHolder.removeListener(mLifecycleListener);
    }

    public void openCameraAndStartPreview() {
        // Passes the scanner's isLoggedIn() result as loginInProgress; when that result is true,
        // nothing is opened.
        openCameraAndStartPreview(ScannerApi.ScannerRegistry.getScanner().isLoggedIn());
    }

    /**
     * Guards run in order: stopping, login, permission, camera error. Only then does it request an
     * open or a preview start; each later callback re-enters here to take the next step.
     */
    public void openCameraAndStartPreview(boolean loginInProgress) {
        TagLogger.debug("openCameraAndStartPreview(), stopping camera %b", mStoppingCamera);
        if (mStoppingCamera) {
            return;
        }

        if (loginInProgress) {
            return;
        }

        // need to check for runtime permission, so we can open the camera
        if (!mPermissionManager.hasPermission(Permission.CAMERA)) {
            // Reacts once per pending cycle. On the first ask, the listener is called unless this
            // is a scannable channel. If the permission was asked before, no request is made and
            // the scanner session is cleared instead.
            if (!mPermissionPending) {
                mPermissionPending = true;
                if (!mPermissionManager.wasAsked(Permission.CAMERA)) {
                    if (!ScannableChannelChecker.INSTANCE.isScannableChannel() && mPermissionListener != null) {
                        mPermissionListener.requestCameraPermission();
                    }
                } else {
                    ScannerApi.ScannerRegistry.getScanner().clearSession();
                }
            }
            return;
        }

        // camera in error state, let's wait
        if (mCameraHolder.hasCameraError()) {
            return;
        }

        // create thread on demand
        if (mExecutorService == null) {
            // Created here when first needed; stopAndCloseCamera shuts it down and nulls it.
            mExecutorService = Executors.newSingleThreadExecutor();
        }

        // When isCameraClosed() returns false, an open is requested and onCameraOpened re-enters
        // here. Otherwise the preview starts if the surface is ready and not already used; a
        // surface that is not ready yet re-enters through onSurfaceTextureAvailable.
        if (!mCameraHolder.isCameraClosed()) {
            // start by opening the camera, as soon as it's opened, the preview will start
            cancelTaskWhenBlocking(mCameraHolder.openCamera());
        } else if (mTextureView.isAvailable()) {
            if (!mCameraHolder.isPreviewStartedFor(mTextureView)) {
                cancelTaskWhenBlocking(mCameraHolder.startPreview(mTextureView));
            }
            ScannerApi.ScannerRegistry.getScanner().clearSession();
        }
    }

    public void processTouchEvent(View view, MotionEvent event) {
        // The view's size is the frame in which the tap coordinates are normalized.
        processTouchEvent(event.getX(), event.getY(), view.getWidth(), view.getHeight());
    }

    public void processTouchEvent(float touchX, float touchY, int normalizedWidth, int normalizedHeight) {
        final CameraSettings settings = mCameraHolder.getCameraSettings();
        if (settings == null) {
            TagLogger.warn("Settings are null, camera might be in a bad state");
            return;
        }
        // The callback is used only when one is set and autofocus is supported. Otherwise the
        // focus request runs with a null callback.
        final boolean useFocusedListener = mFocusTouchCallback != null && settings.isAutoFocusSupported();
        final CameraController.FocusCallback focusCallback = useFocusedListener ? new CameraController.FocusCallback() {
            @Override
            public void onFocus(boolean success, boolean locked) {
                mFocusTouchCallback.onFocus(success, locked);
            }
        } : null;

        // let the callback do it's thing
        if (useFocusedListener) {
            // Called before the request starts, so the UI can react to the tap right away.
            mFocusTouchCallback.onTouch(touchX, touchY, normalizedWidth, normalizedHeight);
        }

        // focus parameters are set from here
        mCameraHolder.getFocusManager()
                .newRequest()
                .setCallback(focusCallback)
                .setViewPosition(new CameraSettings.ViewPosition(normalizedWidth, normalizedHeight, touchX, touchY))
                .setDelay(3000L)
                .start();
    }

    public void removeFirstFrameListener(@NonNull FirstFrameListener listener) {
        mFirstFrameListeners.remove(listener);
    }

    public void setFocusTouchCallback(@Nullable FocusTouchCallback callback) {
        // Before onCreate there is no view, and the callback is not stored in that case.
        if (mTextureView == null) {
            return;
        }

        // The touch listener is attached only while the preview runs. onCameraPreviewStarted calls
        // this again so the listener is attached once the preview starts.
        if (callback != null && mCameraHolder.isPreviewStarted()) {
            mTextureView.setOnTouchListener(mFocusTouchListener);
        } else {
            mTextureView.setOnTouchListener(null);
        }

        mFocusTouchCallback = callback;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    public void setReleaseCameraInOnPause(boolean releaseCameraInOnPause) {
        mReleaseCameraInOnPause = releaseCameraInOnPause;
    }

    public void setRestoreCameraSettings(boolean restoreCameraSettings) {
        mRestoreCameraSettings = restoreCameraSettings;
    }
}
