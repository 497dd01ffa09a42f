/*
 * A checked exception tagged with the camera event type that failed, so handlers such as
 * ErrorRecoveringListener can branch on getReason; each constructor mirrors an Exception
 * constructor and adds that reason.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.CameraEvent.EventType;

public class CameraException extends Exception {
    private final EventType mReason;

    public CameraException(EventType mReason) {
        this.mReason = mReason;
    }

    public EventType getReason() {
        return this.mReason;
    }

    public CameraException(EventType mReason, String message) {
        super(message);
        this.mReason = mReason;
    }

    public CameraException(EventType mReason, String message, Throwable cause) {
        super(message, cause);
        this.mReason = mReason;
    }

    public CameraException(EventType mReason, Throwable cause) {
        super(cause);
        this.mReason = mReason;
    }
}
