/*
 * Consumes per-frame document quads and auto-capture states, drives camera focus, animates the
 * quad overlay on an AutoCaptureFragment, and reports a capture through Callback.onAutoCapture.
 * The consumer ignores frames until setEnabled(true); enabling, or onStart once enabled, picks a
 * FocusStrategy from the supported focus modes: continuous picture first, then auto, else a no-op.
 * Each onNewQuad copies the quad, smooths the state, lets the strategy react to state and
 * confidence changes, and then either forwards the quad to the overlay or fires the capture. A
 * handled capture disables the consumer, which clears the overlay.
 */
package com.evernote.android.multishotcamera.analyze;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusManager;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamQuad;

import logging2.TagLogger;

/**
 * Receives frames and tries to capture a document
 */
public class AutoCaptureConsumer extends PageCamFrameCallback.QuadConsumer {

    /**
     * With a limit of 2, each strategy issues one center autofocus request and then locks focus in
     * whatever state the camera reached.
     */
    private static final int FOCUS_ATTEMPTS_LIMIT = 2;

    /**
     * Callback for auto-capturing
     */
    public interface Callback {

        /**
         * @return {@code true} if the auto-capture event was handled
         */
        boolean onAutoCapture();

        /**
         * Called with true when the state leaves SEARCHING and with false when it returns to
         * SEARCHING.
         */
        void onHintVisibilityChanged(boolean visible);
    }

    /**
     * Chosen when the camera supports neither continuous-picture nor auto focus, so focus never
     * delays capture.
     */
    protected class NoOpFocusStrategy extends FocusStrategy {

        protected NoOpFocusStrategy() {
            // nothing to do
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            // nothing to do
        }

        @Override
        protected void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confLevel) {
            // nothing to do
        }
    }

    /**
     * Locks focus when a quad is first acquired out of SEARCHING and unlocks when searching
     * resumes.
     */
    protected class ContinuousFocusStrategy extends FocusStrategy {

        private int mAutoFocusLockAttempts;

        protected ContinuousFocusStrategy() {
            // nothing to do
        }

        /**
         * Trace: the first call counts attempt 1; if not focused yet, it starts an autofocus
         * request whose callback calls back into this method. That second call counts attempt 2,
         * and 2 < 2 fails, so focus is locked either way and the counter resets.
         */
        public void lockFocus() {
            boolean focused = mFocusHandler.getFocusState().isFocused();
            mAutoFocusLockAttempts++;
            // mFocusing is true only while a request started here is pending, which makes
            // onNewQuad hold off capture until the request ends.
            mFocusing = false;

            if (focused) {
                mFocusHandler.lockFocus();
                mAutoFocusLockAttempts = 0;
                TagLogger.debug("ac-focus: lockFocus, is focused");

            } else if (mAutoFocusLockAttempts < FOCUS_ATTEMPTS_LIMIT) {
                mFocusing = true;
                // not focused yet, trigger an auto focus
                mFocusHandler.newRequest()
                    .useCenter()
                    .setCallback(this)
                    .start();

                TagLogger.debug("ac-focus: lockFocus, trying auto focus, attempt %d", mAutoFocusLockAttempts);

            } else {
                // too many attempts, lock anyway
                mFocusHandler.lockFocus();
                TagLogger.debug("ac-focus: lockFocus, not focused, attempt %d, locking focus nonetheless", mAutoFocusLockAttempts);
                mAutoFocusLockAttempts = 0;
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            TagLogger.debug("ac-focus: lockFocus callback success %b, canceled %b", success, cancelled);
            // Re-enters lockFocus whatever the result, because the attempt counter alone decides
            // between locking and retrying.
            lockFocus();
        }

        @Override
        protected void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confLevel) {
            if (autoCaptureState == AutoCaptureState.QUAD_ACQUIRED && oldAutoCaptureState == AutoCaptureState.SEARCHING) {
                lockFocus();

            } else if (autoCaptureState == AutoCaptureState.SEARCHING && oldAutoCaptureState != AutoCaptureState.SEARCHING) {
                // Unlocks only on the transition back to SEARCHING, not on every searching frame.
                unlockFocus();
            }
        }

        public void unlockFocus() {
            boolean locked = mFocusHandler.getFocusState().isLocked();
            TagLogger.debug("ac-focus: unlockFocus, locked %b", locked);
            if (locked) {
                mFocusHandler.unlockFocus();
            }
        }
    }

    /**
     * Runs explicit center autofocus: an initial request at construction, then further requests
     * when confidence rises during search or when a quad is acquired. A successful focus is
     * locked, and focus is unlocked when the quad is lost.
     */
    protected class AutoFocusStrategy extends FocusStrategy {

        /** Indicates that it's the initial autofocus, avoid a possible focus racing condition */
        private boolean mInitialFocus = true;

        /**
         * Set when the quad disappears while a request is still in flight, so that request's
         * callback unlocks focus instead of locking it.
         */
        private boolean mPendingUnlock;
        private int mOldConfidence;
        private long mLastFocusDuringSearchTime;
        /**
         * A value of -1 means not locked. isFocusLocked treats a lock as recent for 3000 ms.
         */
        private long mFocusLockedTime = -1;
        private int mAutoFocusAttempts;

        public AutoFocusStrategy() {
            autoFocus(true);
        }

        /**
         * initialFocus is true only for the constructor's call. If a normal request arrives while
         * the initial focus is still running, the flag is cleared and the request is dropped, so
         * the initial request's callback is then handled as an ordinary result (lock or retry).
         */
        private void autoFocus(final boolean initialFocus) {
            if (!mInitialFocus) {
                mAutoFocusAttempts++;
                mPendingUnlock = false;
            }

            if (!initialFocus && mInitialFocus && mFocusing) {
                mInitialFocus = false;
                TagLogger.debug("ac-focus: disabled initial focus flag, auto-capture was fast and initial focus didn't finish, yet");
                return;
            }

            if (mFocusing) {
                TagLogger.debug("ac-focus: still focusing, skip request");

            } else if (mAutoFocusAttempts < FOCUS_ATTEMPTS_LIMIT) {
                mFocusing = true;
                mFocusHandler.newRequest()
                        .useCenter()
                        .setCallback(AutoFocusStrategy.this)
                        .start();

                TagLogger.debug("ac-focus: start auto focus, attempt %d", mAutoFocusAttempts);

            } else {
                TagLogger.debug("ac-focus: start auto focus, too many attempts %d, locking focus in current state", mAutoFocusAttempts);
                // Reached on the second consecutive call without a lock: attempts 0→1 starts a
                // request, and after a failure 1→2 locks instead.
                lockFocus(mFocusHandler.getFocusState().isFocused());
            }
        }

        private boolean isFocusLocked() {
            // Example: locked at 10000 ms; at 12500, 9500 < 10000 counts as locked, while at
            // 13500, 10500 is not, so search-time focusing resumes.
            return mFocusLockedTime > 0 && System.currentTimeMillis() - 3000 < mFocusLockedTime;
        }

        private void lockFocus(final boolean focused) {
            mFocusHandler.lockFocus();

            // remember when the focus was locked
            mFocusLockedTime = System.currentTimeMillis();
            // Resetting here gives the next search its full attempt budget.
            mAutoFocusAttempts = 0;
            TagLogger.debug("ac-focus: lockFocus, focused %b, timestamp %d", focused, mFocusLockedTime);
        }

        private void unlockFocus() {
            boolean locked = mFocusHandler.getFocusState().isLocked();
            mFocusLockedTime = -1;
            mAutoFocusAttempts = 0;
            TagLogger.debug("ac-focus: unlockFocus, locked %b", locked);

            if (locked) {
                // reset focus settings
                mFocusHandler.unlockFocus();
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            // There are three outcomes: the initial callback only clears the flag; an ordinary
            // callback locks on success or retries through autoFocus; a pending unlock releases
            // focus instead.
            TagLogger.debug("ac-focus: auto focus callback success %b, canceled %b, initial %b, pending unlock %b", success, cancelled, mInitialFocus, mPendingUnlock);
            mFocusing = false;

            if (mInitialFocus) {
                mInitialFocus = false;

            } else if (!mPendingUnlock) {
                if (success) {
                    lockFocus(true);
                } else {
                    autoFocus(false);
                }
            } else {
                mPendingUnlock = false;
                unlockFocus();
            }
        }

        @Override
        protected void onNewQuadImpl(final AutoCaptureState oldAutoCaptureState, final AutoCaptureState autoCaptureState, final int confLevel) {
            // Example: confidence rising from 8 to 12 while searching triggers focus, but only if
            // no request is running, the last search-time focus was over 3 s ago and focus was not
            // locked in the last 3 s.
            if (autoCaptureState == AutoCaptureState.SEARCHING && confLevel >= 10 && confLevel > mOldConfidence) {
                // confidence increases and is big value: trigger AF if conditions are right
                final long now = System.currentTimeMillis();
                // Rising confidence means the quad is back, so an earlier pending unlock is
                // cancelled.
                mPendingUnlock = false;

                if (!mFocusing && now - 3000 > mLastFocusDuringSearchTime && !isFocusLocked()) {
                    TagLogger.debug("ac-focus: trigger auto focus, searching but confident enough");
                    mLastFocusDuringSearchTime = now;
                    autoFocus(false);
                }
            } else if (autoCaptureState == AutoCaptureState.QUAD_ACQUIRED && oldAutoCaptureState == AutoCaptureState.SEARCHING) {
                // triggers AF when a quad was acquired
                if (!mFocusing) {
                    TagLogger.debug("ac-focus: trigger auto focus, quad acquired");
                    autoFocus(false);
                }
            } else if (autoCaptureState == AutoCaptureState.SEARCHING && mOldConfidence >= 1 && confLevel < 1) {
                // no quad anymore
                if (mFocusing) {
                    mPendingUnlock = true;

                } else if (mFocusLockedTime > 0) {
                    unlockFocus();
                }
            }

            // Stored on every frame so the next call can detect rising or falling confidence.
            mOldConfidence = confLevel;
        }

    }

    /**
     * Base class for the strategies; it holds the shared in-flight flag and drops quad updates
     * while the outer consumer is disabled.
     */
    protected abstract class FocusStrategy implements CameraController.FocusCallback {

        protected boolean mFocusing;

        public final boolean isFocusing() {
            return mFocusing;
        }

        public final void onNewQuad(final AutoCaptureState oldAutoCaptureState, final AutoCaptureState autoCaptureState, final int confLevel) {
            if (!mEnabled) {
                TagLogger.debug("ac-focus: lockFocus, but consumer is disabled");
            } else {
                onNewQuadImpl(oldAutoCaptureState, autoCaptureState, confLevel);
            }
        }

        @Override
        public abstract void onFocus(boolean success, boolean cancelled);

        protected abstract void onNewQuadImpl(final AutoCaptureState oldAutoCaptureState, final AutoCaptureState autoCaptureState, final int confLevel);
    }

    private final Callback mCallback;
    private final boolean mStopCapture;
    /**
     * Protected so the strategies can check it on every quad.
     */
    protected boolean mEnabled;
    private final TimeTracker mAnimationTimeTracker;

    protected final CameraController mCameraHolder;
    protected final FocusManager mFocusHandler;

    private AutoCaptureFragment mAutoCaptureFragment;
    /** Keeps track of the last value and indicates when it changes */
    private AutoCaptureState mLastAutoCaptureState;

    /**
     * A new instance is created each time checkStart runs with the consumer enabled and started.
     */
    private FocusStrategy mFocusStrategy;

    /** Counter to filter frames with a wrong auto-capture state when the mode changes */
    private int mModeFrames;

    /**
     * @param callback the callback for auto-capturing
     */
    public AutoCaptureConsumer(@NonNull Callback callback) {
        super();

        this.mCallback = callback;
        this.mAnimationTimeTracker = new TimeTracker();
        this.mStopCapture = false;
        this.mEnabled = false;
        this.mCameraHolder = CameraController.getInstance();
        this.mFocusHandler = mCameraHolder.getFocusManager();
        this.mLastAutoCaptureState = AutoCaptureState.SEARCHING;
    }

    /**
     * Animation length defaults to 300 ms. Once frames have been timed, a non-null quad uses the
     * average interval between frames instead, so the overlay animation keeps pace with the frame
     * rate. The null quad sent on disable always uses 300 ms.
     */
    private void setQuad(PageCamQuad quad) {
        if (mAutoCaptureFragment != null) {
            long time = 300;

            if (mAnimationTimeTracker.getCount() > 0 && quad != null) {
                time = mAnimationTimeTracker.getAverageMillis();
            }

            mAutoCaptureFragment.setQuad(quad, time);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    protected void onNewQuad(final PageCamQuad quad, final int flags, final AutoCaptureState autoCaptureState, final boolean rectangular) {
        if (!mEnabled) {
            return;
        }

        // The copy, not the incoming quad, is what gets its confidence zeroed below and what
        // reaches the overlay.
        PageCamQuad copy = quad.obtain(quad.getConfLevel(),
                quad.getType(),  // LocateFeatureFlags
                quad.getTopLeftX(),
                quad.getTopLeftY(),
                quad.getTopRightX(),
                quad.getTopRightY(),
                quad.getBottomLeftX(),
                quad.getBottomLeftY(),
                quad.getBottomRightX(),
                quad.getBottomRightY());

        mModeFrames++;

        AutoCaptureState autoCapState = autoCaptureState;

        // The first three frames after enabling cannot report CAPTURE_READY; they are downgraded
        // to QUAD_ACQUIRED. setEnabled(true) resets the counter.
        if (mModeFrames <= 3 && autoCapState == AutoCaptureState.CAPTURE_READY) {
            // make sure the mode has switched
            TagLogger.debug("Mode recently has changed %d, skipping result capture ready", mModeFrames);
            autoCapState = AutoCaptureState.QUAD_ACQUIRED;
        }

        // Stopping and immediately restarting measures the time between consecutive frames, which
        // feeds the average used by setQuad.
        mAnimationTimeTracker.stop();
        mAnimationTimeTracker.start();

        final AutoCaptureState oldAutoCaptureState = mLastAutoCaptureState;

        if (autoCapState != oldAutoCaptureState) {
            TagLogger.debug("State change, was %s, is %s, average time %dms", oldAutoCaptureState, autoCapState,
                    mAnimationTimeTracker.getAverageMillis());

            // The hint becomes visible when leaving SEARCHING and hidden when returning to it;
            // QUAD_ACQUIRED↔CAPTURE_READY changes leave it as is.
            if (mLastAutoCaptureState == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(true);
            } else if (autoCapState == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(false);
            }

            mLastAutoCaptureState = autoCapState;
        }

        final int confidenceLevel = copy.getConfLevel();
        // Passing the previous state lets the strategy act on transitions rather than on single
        // frames.
        mFocusStrategy.onNewQuad(oldAutoCaptureState, autoCapState, confidenceLevel);

        final boolean focusing = mFocusStrategy.isFocusing();

        if (focusing && autoCapState != AutoCaptureState.SEARCHING) {
            TagLogger.debug("State %s, but focusing", autoCapState);
        }

        // Non-rectangular quads are dropped without an overlay update unless the state is
        // CAPTURE_READY.
        if (!rectangular) {
            if (autoCapState != AutoCaptureState.CAPTURE_READY) {
                copy.setConfLevel(0);
                return;
            }
        }

        // A capture fires only when the strategy is not focusing and the state is CAPTURE_READY.
        // mStopCapture is final and set to false, so the outcome rests on the callback's return
        // value.
        if (focusing) {
            // is focusing, continue
            setQuad(copy);

        } else if (autoCapState != AutoCaptureState.CAPTURE_READY) {
            // not ready, continue
            setQuad(copy);

        } else if (mStopCapture || !mCallback.onAutoCapture()) {
            // try again if the event wasn't handled
            TagLogger.debug("AutoCapture success, but event wasn't handled");

            setQuad(copy);

        } else {
            // auto capture successful, disable
            TagLogger.debug("AutoCapture success");

            // Disabling also resets the frame timing and clears the overlay, so no further quads
            // are processed until re-enabled.
            setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkStart();
    }

    private void checkStart() {
        // Requires both enabled and started, which is why this runs from both onStart and
        // setEnabled(true).
        if (mEnabled && isStarted()) {
            if (mCameraHolder.getCameraSettings() != null && mCameraHolder.getCameraSettings().isFocusModeSupported(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
                mFocusStrategy = new ContinuousFocusStrategy();
                TagLogger.debug("ac-focus: continuous focus controller");

            } else if (mCameraHolder.getCameraSettings() != null && mCameraHolder.getCameraSettings().isFocusModeSupported(CameraSettings.FocusMode.AUTO)) {
                // Constructing this strategy immediately starts an initial autofocus request.
                mFocusStrategy = new AutoFocusStrategy();
                TagLogger.debug("ac-focus: auto focus controller");

            } else {
                mFocusStrategy = new NoOpFocusStrategy();
                TagLogger.warn("ac-focus: no operation focus controller");
            }
        }
    }

    public void setAutoCaptureFragment(AutoCaptureFragment autoCaptureFragment) {
        this.mAutoCaptureFragment = autoCaptureFragment;
    }

    /**
     * Synchronized, and a repeated value is ignored, so enabling twice neither resets the frame
     * counter nor creates a second strategy.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }

        TagLogger.debug("Enabled %b", enabled);

        mEnabled = enabled;
        if (enabled) {
            mModeFrames = 0;
            checkStart();

        } else {
            mAnimationTimeTracker.reset();
            setQuad(null);
        }
    }
}
