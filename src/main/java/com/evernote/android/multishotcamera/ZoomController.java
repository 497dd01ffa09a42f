/*
 * Turns two-finger pinch gestures into digital zoom changes on the shared CameraController, and
 * can also ramp zoom smoothly on a background thread. Touch events enter through
 * processTouchEvent, which first reads the maximum zoom once and then feeds the
 * ScaleGestureDetector. onScaleBegin records the starting finger span and zoom, and each onScale
 * passes the span ratio to handleScale, which maps it to a zoom value. Gesture handling is skipped
 * whenever isCameraReady finds the preview stopped, the settings missing or zoom unsupported.
 */
package com.evernote.android.multishotcamera;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;

import logging2.TagLogger;

public class ZoomController {

    private final CameraController mCameraHolder;

    private final ScaleGestureDetector mScaleGestureDetector;

    private float mInitialZoom;
    private float mInitialSpan;

    private float mMaxZoom;
    private boolean mCameraParametersInitialized;

    private float mMaxScaleFactor;
    private float mMinScaleFactor;

    public ZoomController(Activity activity) {
        mCameraHolder = CameraController.getInstance();

        mScaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Skipping a zero starting span avoids a division by zero. The ratio compares the
                // current span with the span at gesture start, e.g. 300 / 200 = 1.5.
                if (mInitialSpan > 0 && isCameraReady()) {
                    handleScale(detector.getCurrentSpan() / mInitialSpan);
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialSpan = detector.getCurrentSpan();
                // The range is reset on each gesture and only widens in handleScale, so a span
                // ratio of 2.2 normally reaches maximum zoom and 0.5 reaches zoom 1.0.
                mMaxScaleFactor = 2.2f;
                mMinScaleFactor = 0.5f;

                if (isCameraReady()) {
                    mInitialZoom = mCameraHolder.getCameraSettings().getZoomDigital();
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // nothing to do here
            }
        });
    }

    /**
     * Stretching mMaxScaleFactor or mMinScaleFactor to the current scale keeps the interpolation
     * fraction within 0..1, so zoom stays between 1.0 and mMaxZoom relative to the starting zoom.
     */
    private void handleScale(float scale) {
        mMaxScaleFactor = Math.max(mMaxScaleFactor, scale);
        mMinScaleFactor = Math.min(mMinScaleFactor, scale);

        float newZoom;

        if (scale > 1.0f) {
            // zooming in
            float percent = (scale - 1.0f) / (mMaxScaleFactor - 1.0f);
            // Example: scale 1.6 with max factor 2.2 gives percent 0.6 / 1.2 = 0.5; with starting
            // zoom 1 and max zoom 4 that yields 2.5.
            newZoom = percent * (mMaxZoom - mInitialZoom) + mInitialZoom;
        } else {
            // zooming out
            float formulaResult = (1.0f / scale - 1.0f);
            float maxResult = (1.0f / mMinScaleFactor - 1.0f);
            // Example: starting zoom 3 and scale 0.75 give 0.333 / 1.0, so zoom becomes 3 - 2 ×
            // 0.333 = 2.33. A scale of exactly 1.0 lands here with formulaResult 0 and keeps the
            // starting zoom.
            newZoom = mInitialZoom + (mInitialZoom - 1.0f) * -1.0f * (formulaResult / maxResult);
        }

        mCameraHolder.getCameraSettings()
                .edit()
                .setZoomDigital(newZoom)
                .applyAsync();
    }

    private void initCameraParameters() {
        // The maximum is read only once, and only when the camera is ready; until then the next
        // touch event tries again.
        if (!mCameraParametersInitialized && isCameraReady()) {
            mMaxZoom = mCameraHolder.getCameraSettings().getMaxZoomDigital();
            mCameraParametersInitialized = true;
        }
    }

    private boolean isCameraReady() {
        if (!mCameraHolder.isPreviewStarted()) {
            TagLogger.warn("Preview not started");
            return false;
        }

        CameraSettings settings = mCameraHolder.getCameraSettings();
        if (settings == null) {
            TagLogger.warn("Camera settings null");
            return false;
        }

        if (!settings.supportsZoom()) {
            TagLogger.warn("Zoom digital not supported");
            return false;
        }

        return true;
    }

    /**
     * Interpolates linearly from the current zoom to the target in 16 ms steps. Example: 1 → 3
     * over 160 ms writes 1.0, 1.2 … 2.8 and then 3. If the preview stops, the loop ends early but
     * the target is still written; if the settings become null, it returns without that final
     * write.
     */
    public void animateZoom(final float to, final long time) {
        new Thread() {
            @Override
            public void run() {
                CameraSettings settings = mCameraHolder.getCameraSettings();
                if (settings == null) {
                    return;
                }

                float from = settings.getZoomDigital();
                float current = 0;

                while (current < time && mCameraHolder.isPreviewStarted()) {
                    // The settings are re-fetched every step, so a settings object replaced
                    // mid-animation is picked up.
                    settings = mCameraHolder.getCameraSettings();
                    if (settings == null) {
                        return;
                    }

                    float newZoom = from + ((to - from) * (current / (float) time));

                    settings.edit()
                            .setZoomDigital(newZoom)
                            .applyAsync();

                    current += 16;
                    SystemClock.sleep(16);
                }

                settings.edit()
                        .setZoomDigital(to)
                        .applyAsync();
            }
        }.start();
    }

    public boolean processTouchEvent(MotionEvent event) {
        initCameraParameters();
        // Returns the detector's own result for the event.
        return mScaleGestureDetector.onTouchEvent(event);
    }
}
