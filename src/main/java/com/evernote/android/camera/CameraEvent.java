/*
 * Describes one camera lifecycle or operation event by its type. An event can carry a
 * CameraException or, through the ChangeSettingsEvent subclass, the settings that were applied,
 * and listeners switch on the type to react.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;

public class CameraEvent {

    public enum EventType {
        CAMERA_OPENED,
        CAMERA_PREVIEW_STARTED,
        CAMERA_PREVIEW_STOPPED,
        CAMERA_RELEASED,

        CAMERA_AUTO_FOCUS,
        CAMERA_CANCEL_AUTO_FOCUS,
        CAMERA_TAKE_PICTURE,

        CAMERA_CHANGE_SETTINGS,

        CAMERA_ADD_FRAME_CALLBACK,
        CAMERA_REMOVE_FRAME_CALLBACK,

        CAMERA_UNEXPECTED_ERROR,
        CAMERA_EXCEPTION;

        /**
         * @return {@code true} if the state might be broken after this event.
         */
        public boolean canResultInBadState() {
            // Only opening, starting preview and an unexpected error count as possibly leaving the
            // camera broken; ErrorRecoveringListener consults this for exception reasons other
            // than an unexpected error.
            return equals(CAMERA_OPENED) || equals(CAMERA_PREVIEW_STARTED) || equals(CAMERA_UNEXPECTED_ERROR);
        }
    }

    private final @NonNull
    EventType type;
    private final CameraException exception;

    public CameraEvent(@NonNull EventType eventType) {
        this.type = eventType;
        // Plain events carry no exception, so getException returns null for them.
        this.exception = null;
    }

    public CameraException getException() {
        return exception;
    }

    public @NonNull
    EventType getType() {
        return type;
    }

    public CameraEvent(CameraException exception) {
        // Exception events always have type CAMERA_EXCEPTION; the failing operation is read from
        // the exception's reason instead.
        this.type = EventType.CAMERA_EXCEPTION;
        this.exception = exception;
    }

    /*package*/static class ChangeSettingsEvent extends CameraEvent {
        private final CameraSettings.AppliedSettings settings;

        public ChangeSettingsEvent(CameraSettings.AppliedSettings settings) {
            super(EventType.CAMERA_CHANGE_SETTINGS);
            this.settings = settings;
        }

        public CameraSettings.AppliedSettings getSettings() {
            return settings;
        }
    }

}
