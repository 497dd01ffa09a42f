/*
 * Runs tap-to-focus requests and focus locking on top of a CameraController, keeping its own view
 * of the focus state. A camera listener caches the CameraSettings while the camera is open and
 * wipes all focus state on release, so each public entry point first checks that settings exist. A
 * FocusRequest from newRequest switches the camera to AUTO mode at a view position and starts auto
 * focus, and its callback may then lock focus or schedule a return to CONTINUOUS_PICTURE.
 * lockFocus defers itself through lockPending while auto focus is running or the state is SCAN,
 * and the focus callback or setFocusState calls it again.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging2.TagLogger;

/**
 * Controls auto focus and focus locking of the camera.
 */
public final class FocusManager {

    private final CameraController camera;

    /**
     * Null whenever the camera is not open; applyFocusSettings dereferences it, so its callers
     * check it first.
     */
    private CameraSettings settings;
    /**
     * Last known sharpness from setFocusState; INACTIVE leaves it unchanged, and lockFocus reads
     * it to pick the locked state.
     */
    private boolean focused;
    /**
     * Set when lockFocus had to wait for a running auto focus or a SCAN state; while set, the
     * focus callback and setFocusState call lockFocus again.
     */
    private boolean lockPending;
    /**
     * The request whose auto focus is running; its own callback clears it only if no newer request
     * has replaced it.
     */
    private FocusRequest pendingRequest;

    private FocusState state;
    /**
     * Non-null only while focus is locked, and then it overrides state in getFocusState.
     */
    private FocusState lockedState;

    FocusManager(CameraController camera) {
        this.camera = camera;
        this.state = FocusState.INACTIVE;

        camera.addListener(new CameraListener.CameraListenerAdapter() {

            @Override
            public void onCameraOpened() {
                settings = FocusManager.this.camera.getCameraSettings();
            }

            @Override
            public void onCameraReleased() {
                // Release resets everything, including any lock, so a reopened camera starts
                // INACTIVE and unlocked.
                settings = null;
                state = FocusState.INACTIVE;
                pendingRequest = null;
                focused = false;

                clearLock();
            }

            @Override
            public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings settings) {
                // Changes to other settings, or a pending focus mode that stays AUTO, keep the
                // lock.
                if (lockedState != null) {
                    if (settings.isPending(CameraSettings.focusModeKey)) {
                        if (settings.getAfterValues().getFocusMode() != CameraSettings.FocusMode.AUTO) {
                            // the focus mode left AUTO while locked, so the lock no longer applies
                            TagLogger.warn("Focus was locked but mode changed, releasing lock now");
                            clearLock();
                        }
                    }
                }
            }
        });
    }

    /**
     * Precondition: settings is non-null. The mode, focus area and exposure area are each set only
     * when the camera supports them, and a null position skips both areas.
     */
    private void applyFocusSettings(@Nullable CameraSettings.FocusMode focusMode, @Nullable CameraSettings.ViewPosition position, long delayMillis) {
        CameraSettings.SettingsEditor editor = settings.edit();

        boolean dirty = false;

        if (settings.isFocusModeSupported(focusMode)) {
            editor.setFocusMode(focusMode);
            dirty = true;
        }

        if (position != null) {
            if (settings.supportsFocusArea()) {
                editor.setFocusArea(position);
                dirty = true;
            }

            if (settings.supportsExposureArea()) {
                editor.setExposureArea(position);
                dirty = true;
            }
        }

        // With nothing changed there is nothing to wait for, so the edit is applied right away.
        if (!dirty) {
            delayMillis = 0L;
        }

        if (delayMillis > 0L) {
            editor.applyDelayed(delayMillis);
        } else {
            editor.applyAsync();
        }
    }

    private void startAutoFocus(final FocusRequest request) {
        if (settings == null) {
            TagLogger.warn("Cannot auto focus, camera probably released");
            return;
        }

        // Unsupported auto focus still reports to the callback, as not successful and cancelled,
        // whereas the null-settings case above returns with no callback.
        if (!settings.isAutoFocusSupported()) {
            // auto focus is not supported by the camera
            TagLogger.warn("Cannot auto focus, manual focus not supported");
            if (request.callback != null) {
                request.callback.onFocus(false, true);
            }
            return;
        }

        // A focus run is already in progress and is cancelled before the new one. If the running
        // request had a reset delay, that delay is set to -1 first so its own callback schedules
        // no unlock, and focus is unlocked here instead.
        if (camera.hasAutoFocusCallback()) {
            if (pendingRequest == null || pendingRequest.delayMs < 0) {
                camera.cancelAutoFocus();
            } else {
                pendingRequest.delayMs = -1L;
                camera.cancelAutoFocus();

                // now focus mode will change
                unlockFocus();
            }
        }

        // Recorded before autoFocus so the callback can tell whether a newer request replaced this
        // one.
        pendingRequest = request;
        applyFocusSettings(CameraSettings.FocusMode.AUTO, request.viewPosition, 0L);
        camera.autoFocus(new CameraController.FocusCallback() {
            @Override
            public void onFocus(boolean success, boolean cancelled) {
                // Identity check: a newer request that replaced this one stays pending.
                if (pendingRequest == request) {
                    pendingRequest = null;
                }

                if (request.callback != null) {
                    request.callback.onFocus(success, cancelled);
                }

                // got the callback, try to lock it
                if (lockPending) {
                    lockFocus();
                } else if (request.delayMs >= 0L) {
                    // A cancelled run unlocks at once; otherwise the reset waits the request's
                    // delay, so setDelay(3000) returns to continuous focus 3000 ms after the
                    // callback. A delay of -1 never unlocks.
                    scheduleUnlock(cancelled ? 0L : request.delayMs);
                }
            }
        });
    }

    @Nullable
    private CameraSettings.FocusMode getFocusMode() {
        return settings != null ? settings.getFocusMode() : null;
    }

    /**
     * Drops both the lock and any deferred lock request without touching the camera settings.
     */
    private void clearLock() {
        lockedState = null;
        lockPending = false;
    }

    /**
     * Zero unlocks synchronously; a positive delay is handed to the camera's focus reset
     * scheduling.
     */
    private void scheduleUnlock(long delayMillis) {
        if (delayMillis <= 0) {
            unlockFocus();
        } else {
            camera.scheduleFocusReset(delayMillis);
            TagLogger.debug("Unlock focus delayed %dms", delayMillis);
        }
    }

    /**
     * @return A new request for auto focus.
     */
    public FocusRequest newRequest() {
        return new FocusRequest();
    }

    public FocusState getFocusState() {
        // While locked, the state captured at lock time is reported instead of the live one.
        return lockedState == null ? state : lockedState;
    }

    public void lockFocus() {
        if (settings == null) {
            TagLogger.warn("Cannot lock focus mode, settings are null");
            return;
        }

        // A new call supersedes any earlier deferred lock; the branches below set it again if they
        // must wait.
        lockPending = false;

        if (!settings.isFocusModeSupported(CameraSettings.FocusMode.AUTO)) {
            TagLogger.warn("Cannot lock focus, auto focus mode isn't supported");
            return;
        }

        // the camera is still focusing, retry once the focus callback arrives
        if (camera.hasAutoFocusCallback()) {
            lockPending = true;
            TagLogger.info("Cannot lock focus, camera is focusing at the moment");
            return;
        }

        if (state == FocusState.SCAN) {
            // seems like scan is still in progress
            lockPending = true;
            TagLogger.info("Cannot lock focus, focus is in scan state");
            return;
        }

        // Only continuous picture mode records a locked state, taken from the focused flag at this
        // moment, before asking the camera for an async auto focus; in other modes no locked state
        // is stored.
        if (settings.getFocusMode() == CameraSettings.FocusMode.CONTINUOUS_PICTURE) {
            lockedState = focused ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED;

            camera.autoFocusAsync(null, true);
        }

        TagLogger.info("Focus locked");
    }

    void setFocusState(FocusState focusState) {
        FocusState oldState = state;
        // Duplicate states are ignored, so the lock retry below only sees real transitions.
        if (focusState == oldState) {
            return;
        }

        state = focusState;
        TagLogger.info("Focus state changed, new %s, old %s, locked %s, mode %s", state, oldState, lockedState, getFocusMode());

        // INACTIVE has no case, so it keeps the previous focused value.
        switch (state) {
            case FOCUSED_LOCKED:
            case FOCUSED_PASSIVE:
                focused = true;
                break;
            case UNFOCUSED_LOCKED:
            case UNFOCUSED_PASSIVE:
            case SCAN:
                focused = false;
                break;
        }

        if (lockPending) {
            // Only leaving SCAN retries the deferred lock; for example SCAN to FOCUSED_PASSIVE
            // sets focused, and in continuous picture mode the retry can then lock as
            // FOCUSED_LOCKED.
            if (oldState == FocusState.SCAN) {
                // seems like the scan is completed
                lockFocus();
            }
        }
    }

    /**
     * Unlocks focus.
     */
    public void unlockFocus() {
        if (settings == null) {
            TagLogger.warn("Cannot unlock focus mode, settings are null");
            return;
        }

        CameraSettings.FocusMode focusMode = CameraSettings.FocusMode.CONTINUOUS_PICTURE;

        // Without continuous mode there is nothing to return to, and any lock stays in place.
        if (!settings.isFocusModeSupported(focusMode)) {
            TagLogger.info("Unlock focus not necessary, continuous focus mode not supported");
            return;
        }

        // Restores continuous mode with the default area, then clears the lock and cancels any
        // running auto focus.
        applyFocusSettings(focusMode, CameraSettings.ViewPosition.DEFAULT, 0L);
        clearLock();

        camera.cancelAutoFocus();
        TagLogger.info("Focus unlocked");
    }

    /**
     * Builder class for an auto focus operation.
     */
    public final class FocusRequest {
        protected CameraController.FocusCallback callback;
        /**
         * -1 means no automatic unlock after focusing; startAutoFocus also sets it to -1 on a
         * request it replaces.
         */
        protected long delayMs = -1L;
        /**
         * Null leaves the focus and exposure areas as they are.
         */
        protected CameraSettings.ViewPosition viewPosition;

        /**
         * Only newRequest creates requests, and as an inner class each one is bound to the
         * FocusManager that start calls into.
         */
        private FocusRequest() {
            // empty
        }

        /**
         * Uses the default view position for "auto focus".
         *
         * @return This.
         */
        public FocusRequest useCenter() {
            return setViewPosition(CameraSettings.ViewPosition.DEFAULT);
        }

        /**
         * @param position Sets the location for "auto focus".
         * @return This.
         */
        public FocusRequest setViewPosition(CameraSettings.ViewPosition position) {
            viewPosition = position;
            return this;
        }

        /**
         * Resets focus mode to {@link CameraSettings.FocusMode#CONTINUOUS_PICTURE} after given milliseconds.
         *
         * @param delayMillis The delay of reset.
         * @return This.
         */
        public FocusRequest setDelay(long delayMillis) {
            this.delayMs = delayMillis;
            return this;
        }

        /**
         * Set a callback to listen for the result of auto focus.
         *
         * @param callback The callback.
         * @return This.
         */
        public FocusRequest setCallback(CameraController.FocusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Start {@link CameraSettings.FocusMode#AUTO} and invoke the callback when done.
         */
        public void start() {
            startAutoFocus(this);
        }
    }
}
