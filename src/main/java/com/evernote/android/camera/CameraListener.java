/*
 * Receives camera events through a single callback. CameraListenerAdapter turns each event type
 * into a pair of hooks: a worker method run directly on the thread that delivers the event, then a
 * UI method posted to the main looper, so subclasses override only what they need.
 * ErrorRecoveringListener builds on the adapter to retry camera recovery once after an unexpected
 * error and to hand other state-breaking failures to an abstract handler. Its retry budget is
 * restored whenever preview starts.
 */
package com.evernote.android.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import helper.SessionInitializer;
import logging2.TagLogger;

public interface CameraListener {

    void onCameraEvent(CameraEvent event);

    abstract class CameraListenerAdapter implements CameraListener {

        /**
         * Bound to the main looper explicitly, so the adapter can be constructed on any thread,
         * including one without a looper.
         */
        private final Handler mHandler;

        protected CameraListenerAdapter() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        @WorkerThread
        public void onCameraOpened() {

        }

        @MainThread
        public void onCameraOpenedUi() {

        }

        @WorkerThread
        public void onCameraReleased() {

        }

        @MainThread
        public void onCameraReleasedUi() {

        }

        @WorkerThread
        public void onCameraPreviewStarted() {

        }

        @MainThread
        public void onCameraPreviewStartedUi() {

        }

        @WorkerThread
        public void onCameraPreviewStopped() {

        }

        @MainThread
        public void onCameraPreviewStoppedUi() {

        }

        @WorkerThread
        public void onCameraAutoFocus() {

        }

        @MainThread
        public void onCameraAutoFocusUi() {

        }

        @WorkerThread
        public void onCameraCancelAutoFocus() {

        }

        @MainThread
        public void onCameraCancelAutoFocusUi() {

        }


        @WorkerThread
        public void onCameraAddFrameCallback() {

        }

        @MainThread
        public void onCameraAddFrameCallbackUi() {

        }

        @WorkerThread
        public void onCameraRemoveFrameCallback() {

        }

        @MainThread
        public void onCameraRemoveFrameCallbackUi() {

        }

        @WorkerThread
        public void onCameraTakePicture() {

        }

        @MainThread
        public void onCameraTakePictureUi() {

        }

        @WorkerThread
        public void onCameraException(CameraException exception) {
        }

        @MainThread
        public void onCameraExceptionUi(CameraException exception) {
        }

        @WorkerThread
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings settings) {

        }

        @Override
        public void onCameraEvent(final CameraEvent event) {
            switch (event.getType()) {
                case CAMERA_OPENED:
                    onCameraOpened();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraOpenedUi();
                        }
                    });
                    break;
                case CAMERA_PREVIEW_STARTED:
                    onCameraPreviewStarted();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraPreviewStartedUi();
                        }
                    });
                    break;
                case CAMERA_PREVIEW_STOPPED:
                    onCameraPreviewStopped();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraPreviewStoppedUi();
                        }
                    });
                    break;
                case CAMERA_RELEASED:
                    onCameraReleased();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraReleasedUi();
                        }
                    });
                    break;
                case CAMERA_EXCEPTION:
                    onCameraException(event.getException());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The event parameter is final so the posted runnable reads the same
                            // exception object the worker hook received.
                            onCameraExceptionUi(event.getException());
                        }
                    });
                    break;
                case CAMERA_AUTO_FOCUS:
                    onCameraAutoFocus();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraAutoFocusUi();
                        }
                    });
                    break;
                case CAMERA_CANCEL_AUTO_FOCUS:
                    onCameraCancelAutoFocus();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraCancelAutoFocusUi();
                        }
                    });
                    break;
                case CAMERA_TAKE_PICTURE:
                    onCameraTakePicture();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraTakePictureUi();
                        }
                    });
                    break;
                case CAMERA_CHANGE_SETTINGS:
                    // Settings changes have only a worker hook. The applied settings exist only on
                    // the subclass, so a plain event of this type is logged and dropped.
                    if (event instanceof CameraEvent.ChangeSettingsEvent) {
                        onCameraChangeSettings(((CameraEvent.ChangeSettingsEvent) event).getSettings());
                    } else {
                        TagLogger.error("Change settings event without changed data");
                    }
                    break;
                case CAMERA_ADD_FRAME_CALLBACK:
                    onCameraAddFrameCallback();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraAddFrameCallbackUi();
                        }
                    });
                    break;
                case CAMERA_REMOVE_FRAME_CALLBACK:
                    onCameraRemoveFrameCallback();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraRemoveFrameCallbackUi();
                        }
                    });
                    break;
                // CAMERA_UNEXPECTED_ERROR as an event type lands here and is ignored;
                // ErrorRecoveringListener handles it as the reason of an exception event.
                default:
                    break;
            }
        }
    }

    abstract class ErrorRecoveringListener extends CameraListenerAdapter {

        /**
         * Recovery attempts since the last preview start; at most one is made before preview
         * starts again.
         */
        private int mUnexpectedErrorCount;

        @Override
        public void onCameraException(CameraException exception) {
            // Trace: a first unexpected error with count 0 resets the session and starts async
            // recovery, and the count becomes 1. A second one before preview restarts only logs. A
            // successful preview start sets the count back to 0.
            if (CameraEvent.EventType.CAMERA_UNEXPECTED_ERROR.equals(exception.getReason())) {
                if (mUnexpectedErrorCount < 1) {
                    TagLogger.warn("Unexpected error, try to recover");
                    mUnexpectedErrorCount++;
                    SessionInitializer.reset();
                    CameraController.getInstance().recoverCameraAsync();
                } else {
                    TagLogger.warn("Unexpected error, don't try to recover, reached limit %d", mUnexpectedErrorCount);
                }
            } else if (exception.getReason().canResultInBadState()) {
                TagLogger.warn("bad state");
                onBadStateOccurred(exception);
            }
        }

        /**
         * Receives failures from opening or starting preview that were not unexpected errors; runs
         * on the thread that delivered the event.
         */
        @WorkerThread
        public abstract void onBadStateOccurred(CameraException exception);

        @Override
        @WorkerThread
        public final void onCameraPreviewStarted() {
            mUnexpectedErrorCount = 0;
            onCameraPreviewStartedExtension();
        }

        @WorkerThread
        public void onCameraPreviewStartedExtension() {

        }
    }
}
