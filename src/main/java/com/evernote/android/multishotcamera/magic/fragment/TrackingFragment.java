/*
 * Sends analytics events about camera use. On each preview start it reports camera switches, plus
 * one-time reports of back-camera parameters and auto-capture capability that are guarded by
 * stored flags. State changes report mode switches and pictures taken, and start or stop the
 * timers for magic and manual mode. Tracking work goes through a single-thread executor that
 * exists between onCreate and onDestroy. At other times execute runs the work on the calling
 * thread. The two timers are carried across recreation in the saved instance state.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraController.CameraFacing;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.TrackingHelper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

public class TrackingFragment extends BaseMagicFragment {

    public static final String TAG = "TrackingFragment";

    private static final String TIME_MAGIC_MODE = "TIME_MAGIC_MODE";
    private static final String TIME_PHOTO_MODE = "TIME_PHOTO_MODE";

    /**
     * Guards mExecutorService between execute and the lifecycle methods that create and clear it.
     */
    private final Object mExecutorLock = new Object();

    /**
     * A single thread, so queued tracking runnables run one at a time in submission order. It is
     * null before onCreate and after onDestroy.
     */
    private ExecutorService mExecutorService;

    private TimeTracker mTimeMagicMode;
    private TimeTracker mTimePhotoMode;

    /**
     * Last camera facing seen by trackCameraTypeChanged. It is compared against the next facing to
     * detect a switch.
     */
    private CameraFacing mLastCameraType;

    /**
     * Only the hand-off to the executor happens under the lock. The inline fallback runs outside
     * it, so slow tracking work never blocks onCreate or onDestroy.
     */
    private void execute(Runnable runnable) {
        boolean executed = false;
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                mExecutorService.execute(runnable);
                executed = true;
            }
        }

        if (!executed) {
            runnable.run();
        }
    }

    private TrackingHelper getTrackingHelper() {
        return mActivity.getEvernoteAppHelper().getTrackingHelper();
    }

    private void trackAutoCaptureCapable() {
        if (MagicPref.getBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", false)) {
            return;
        }

        // The flag is stored before the work is queued, so the capability is reported at most once
        // even if the runnable never completes.
        MagicPref.setBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", true);
        execute(new Runnable() {

            @Override
            public void run() {
                if (AutoCaptureCapable.isCapable()) {
                    TrackingHelper.Event.AUTO_CAPTURE_CAPABLE.track(getTrackingHelper());
                } else {
                    AutoCaptureCapable.Reason reason = AutoCaptureCapable.getReason();
                    // A null reason, or a reason other than the three handled, sends no event.
                    if (reason != null) {
                        switch (reason) {
                            case SDK_VERSION:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION.track(getTrackingHelper());
                                break;

                            case HEAP_SIZE:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_HEAP.track(getTrackingHelper());
                                break;

                            case CPU_FREQUENCY:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY.track(getTrackingHelper());
                                break;
                        }
                    }
                }
            }
        });
    }

    private void trackCameraParameters() {
        // Unlike the capability flag, this one is only set inside the runnable once back-camera
        // settings are available. A preview on the front camera or without settings therefore
        // tries again on the next preview start.
        if (MagicPref.getBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", false)) {
            return;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                CameraSettings settings = mCameraHolder.getCameraSettings();
                CameraFacing facingType = mCameraHolder.getCameraFacing();
                TrackingHelper trackingHelper = getTrackingHelper();

                // only the back camera's parameters are tracked
                if (settings == null || facingType != CameraFacing.BACK) {
                    return;
                }

                MagicPref.setBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", true);

                String facing = facingType.name().toLowerCase(Locale.US);
                // The label is chosen from mCameraHolder.isPreviewReady() at the moment the
                // runnable runs.
                String api = "hardware_level_" + (mCameraHolder.isPreviewReady() ? "api_1_legacy" : "api_2");

                trackingHelper.trackEvent("magic_mode", api + "_" + facing,
                        settings.getHardwareLevel().name().toLowerCase(Locale.US), 0L);


                // Each supported picture format and preview format becomes its own event, with the
                // facing as part of the category.
                String pictureFormat = "picture_format_" + facing;
                for (int image : settings.getSupportedPictureFormats()) {
                    trackImageFormat(pictureFormat, image, trackingHelper);
                }

                String previewFormat = "preview_format_" + facing;
                for (int image : settings.getSupportedPreviewFormats2()) {
                    trackImageFormat(previewFormat, image, trackingHelper);
                }

                String focusMode = "camera_focus_" + facing;
                List<CameraSettings.FocusMode> supportedFocusModes = settings.getSupportedFocusModes();

                // An empty focus-mode list still sends "none", so every tracked camera gets at
                // least one focus event.
                if (supportedFocusModes.isEmpty()) {
                    trackingHelper.trackEvent("magic_mode", focusMode, "none", 0L);
                } else {
                    for (CameraSettings.FocusMode focus : supportedFocusModes) {
                        trackingHelper.trackEvent("magic_mode", focusMode, focus.name().toLowerCase(Locale.US), 0L);
                    }
                }
            }
        });
    }

    /**
     * Runs on every preview start. The first preview only records the facing. Later ones report a
     * switch when the facing differs, e.g. BACK then FRONT tracks SWITCH_TO_FRONT_CAM.
     */
    private void trackCameraTypeChanged() {
        execute(new Runnable() {
            @Override
            public void run() {
                CameraFacing facingType = mCameraHolder.getCameraFacing();
                if (facingType == null) {
                    return;
                }

                if (mLastCameraType != null && mLastCameraType != facingType) {
                    switch (facingType) {
                        case FRONT:
                            TrackingHelper.Event.SWITCH_TO_FRONT_CAM.track(getTrackingHelper());
                            break;

                        case BACK:
                            TrackingHelper.Event.SWITCH_TO_BACK_CAM.track(getTrackingHelper());
                            break;
                    }
                }

                mLastCameraType = facingType;
            }
        });
    }

    /**
     * Null or empty names from CameraUtils.formatToString are reported as "Unidentified", so every
     * format still produces an event.
     */
    private void trackImageFormat(String category, int image, TrackingHelper trackingHelper) {
        String imageFormat = CameraUtils.formatToString(image);

        if (TextUtils.isEmpty(imageFormat)) {
            imageFormat = "Unidentified";
        }

        trackingHelper.trackEvent("magic_mode", category, imageFormat, 0L);
    }

    /**
     * Only MAGIC and MANUAL send an event; any other state is ignored.
     */
    private void trackModeChanged(final State newState) {
        execute(new Runnable() {
            @Override
            public void run() {
                switch (newState) {
                    case MAGIC:
                        TrackingHelper.Event.SWITCH_TO_MAGIC_MODE.track(getTrackingHelper());
                        break;

                    case MANUAL:
                        TrackingHelper.Event.SWITCH_TO_MANUAL_MODE.track(getTrackingHelper());
                        break;
                }
            }
        });
    }

    /**
     * Auto-captured pictures always send the auto-capture event. For manual captures, the state
     * left before capturing picks the event, and unlisted states only log a warning.
     */
    private void trackNewImage(final boolean autoCapture, final State oldState) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (autoCapture) {
                    TrackingHelper.Event.PICTURE_TAKEN_AUTO_CAPTURE.track(getTrackingHelper());
                } else {
                    switch (oldState) {
                        case SELFIE:
                            TrackingHelper.Event.PICTURE_TAKEN_FRONT_CAMERA.track(getTrackingHelper());
                            break;

                        case MAGIC:
                            TrackingHelper.Event.PICTURE_TAKEN_MAGIC_MODE_MANUAL.track(getTrackingHelper());
                            break;

                        case MANUAL:
                            TrackingHelper.Event.PICTURE_TAKEN_MANUAL_MODE.track(getTrackingHelper());
                            break;

                        default:
                            TagLogger.warn("Tracking new image in an unrecognized state");
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned under the lock so execute sees either null or this executor.
        synchronized (mExecutorLock) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }

        // On recreation the timers come back from the bundle written in onSaveInstanceState;
        // otherwise new ones are made.
        if (savedInstanceState == null) {
            mTimeMagicMode = new TimeTracker();
            mTimePhotoMode = new TimeTracker();
        } else {
            mTimeMagicMode = savedInstanceState.getParcelable(TIME_MAGIC_MODE);
            mTimePhotoMode = savedInstanceState.getParcelable(TIME_PHOTO_MODE);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared under the lock, so later execute calls run inline. shutdown lets runnables
        // already queued finish but accepts no new ones.
        synchronized (mExecutorLock) {
            ExecutorService executorService = mExecutorService;
            mExecutorService = null;
            executorService.shutdown();
        }

        super.onDestroy();
    }

    @Override
    protected void onPreviewStarted() {
        // All three are queued on the same executor, so they run in this order: the switch check,
        // then parameters, then capability.
        trackCameraTypeChanged();
        trackCameraParameters();
        trackAutoCaptureCapable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TIME_MAGIC_MODE, mTimeMagicMode);
        outState.putParcelable(TIME_PHOTO_MODE, mTimePhotoMode);
    }

    @Override
    protected void onStateChangeExtension(State newState, State oldState) {
        // Only a direct switch between MAGIC and MANUAL counts as a mode change; passing through
        // other states does not.
        if ((newState == State.MAGIC && oldState == State.MANUAL) || (newState == State.MANUAL && oldState == State.MAGIC)) {
            trackModeChanged(newState);
        }

        // CAPTURING_USER is reported as a manual picture and CAPTURING_MAGIC as an auto-capture,
        // each with the state the capture started from.
        if (newState == State.CAPTURING_USER) {
            trackNewImage(false, oldState);
        } else if (newState == State.CAPTURING_MAGIC) {
            trackNewImage(true, oldState);
        }

        // Every transition starts at most one timer and stops the other. Any state other than
        // MAGIC or MANUAL stops both, e.g. MAGIC to CAPTURING_MAGIC stops the magic timer.
        if (newState == State.MAGIC) {
            mTimeMagicMode.start();
        } else {
            mTimeMagicMode.stop();
        }

        if (newState == State.MANUAL) {
            mTimePhotoMode.start();
        } else {
            mTimePhotoMode.stop();
        }
    }
}
