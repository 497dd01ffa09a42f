/*
 * Forwards camera error reports to the controller passed in at construction, tagging each with a
 * type that says whether the error is recoverable.
 */
package com.evernote.android.camera;

/**
 * The class to handle camera errors
 */
public class CameraErrorHandler {
    private final CameraController camera;

    CameraErrorHandler(CameraController camera) {
        this.camera = camera;
    }

    public void reportError(CameraErrorType type) {
        // Passes the type on unchanged; this class adds no handling of its own.
        camera.reportUnexpectedError(type);
    }


    public enum CameraErrorType {
        RECOVERABLE(true),
        NON_RECOVERABLE(false);

        private final boolean mRecoverable;

        CameraErrorType(boolean recoverable) {
            mRecoverable = recoverable;
        }

        public boolean isRecoverable() {
            return mRecoverable;
        }
    }
}
