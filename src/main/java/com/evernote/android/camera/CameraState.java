/*
 * Keeps the mutable state of one camera session behind synchronized accessors so several threads
 * can read and update it: facing, open and preview flags, two counters, focus callback, the cached
 * texture view and chosen sizes, size selectors and a legacy-device flag. Frame callbacks live in
 * a FrameCallbackList that guards itself with its own lock. Because that list is itself a
 * FrameCallback, the camera can feed each frame to one object that fans it out to every registered
 * callback.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.CameraController.CameraFacing;
import com.evernote.android.camera.CameraController.FocusCallback;
import com.evernote.android.camera.CameraController.FrameCallback;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/*package*/ class CameraState {

    private CameraFacing mCameraType;
    private boolean mCameraOpened;
    /**
     * Starts at 0 and changes only through incrementRuntimeId; nothing in this class resets it.
     */
    private int mRuntimeId;
    /**
     * Starts at 0 and only grows, through incrementPreviewSessionId.
     */
    private int mPreviewSessionId;
    private boolean mPreviewStarted;
    /**
     * Created once in the constructor, so it is never null and can be returned without this
     * object's lock.
     */
    private final FrameCallbackList mFrameCallbacks;
    private FocusCallback mFocusCallback;
    private AutoFitTextureView mCachedTextureView;
    private SizeSelector mPreviewSizeFinder;
    private SizeSelector mJpegSizeFinder;
    private SizeSupport mCachedPreviewSize;
    private SizeSupport mCachedJpegSize;
    private boolean mCamera2LegacyDevice;

    public CameraState(CameraFacing type) {
        mCameraType = type;
        mFrameCallbacks = new FrameCallbackList();
    }

    public synchronized AutoFitTextureView getCachedTextureView() {
        return mCachedTextureView;
    }

    public synchronized SizeSelector getPreviewSizeFinder() {
        return mPreviewSizeFinder;
    }

    public synchronized SizeSelector getJpegSizeFinder() {
        return mJpegSizeFinder;
    }

    public synchronized SizeSupport getCachedPreviewSize() {
        return mCachedPreviewSize;
    }

    public synchronized SizeSupport getCachedJpegSize() {
        return mCachedJpegSize;
    }

    public synchronized boolean isCamera2LegacyDevice() {
        return mCamera2LegacyDevice;
    }

    public synchronized void setCachedJpegSize(SizeSupport jpegSize) {
        this.mCachedJpegSize = jpegSize;
    }

    public synchronized void setCachedPreviewSize(SizeSupport previewSize) {
        this.mCachedPreviewSize = previewSize;
    }

    public synchronized void setCachedTextureView(AutoFitTextureView textureView) {
        this.mCachedTextureView = textureView;
    }

    public synchronized void setCamera2LegacyDevice(boolean camera2LegacyDevice) {
        mCamera2LegacyDevice = camera2LegacyDevice;
    }

    public synchronized void setCameraOpened(boolean cameraOpened) {
        this.mCameraOpened = cameraOpened;
    }

    public synchronized void setCameraType(CameraFacing cameraType) {
        this.mCameraType = cameraType;
    }

    public synchronized void setFocusCallback(FocusCallback focusCallback) {
        this.mFocusCallback = focusCallback;
    }

    public synchronized void setJpegSizeFinder(SizeSelector mJpegSizeFinder) {
        this.mJpegSizeFinder = mJpegSizeFinder;
    }

    public synchronized void setPreviewSizeFinder(SizeSelector previewSizeFinder) {
        this.mPreviewSizeFinder = previewSizeFinder;
    }

    public synchronized void setPreviewStarted(boolean previewStarted) {
        this.mPreviewStarted = previewStarted;
    }

    public synchronized void addFrameCallback(FrameCallback frameCb) {
        mFrameCallbacks.addCallback(frameCb);
    }

    /**
     * Not synchronized, because the field is final and the list locks internally; callers can hand
     * it straight to a frame source since it implements FrameCallback.
     */
    public FrameCallbackList getFrameCallbacks() {
        return mFrameCallbacks;
    }

    public synchronized int getPreviewSessionId() {
        return mPreviewSessionId;
    }

    public synchronized boolean hasFrameCallbacks() {
        return getFrameCallbacks().hasCallbacks();
    }

    public synchronized void incrementPreviewSessionId() {
        mPreviewSessionId++;
    }

    public synchronized void incrementRuntimeId() {
        mRuntimeId++;
    }

    public synchronized boolean isCameraOpened() {
        return mCameraOpened;
    }

    public synchronized boolean isPreviewStarted() {
        return mPreviewStarted;
    }

    public synchronized CameraFacing getCameraType() {
        return mCameraType;
    }

    public synchronized FocusCallback getFocusCallback() {
        return mFocusCallback;
    }

    public synchronized int getRuntimeId() {
        return mRuntimeId;
    }

    public synchronized void removeFrameCallback(FrameCallback frameCb) {
        mFrameCallbacks.removeCallback(frameCb);
    }

    /**
     * Lists every field except the frame callback list.
     */
    @Override
    public String toString() {
        return "CameraState{" +
                "mCameraType=" + mCameraType +
                ", mCameraOpened=" + mCameraOpened +
                ", mRuntimeId=" + mRuntimeId +
                ", mPreviewSessionId=" + mPreviewSessionId +
                ", mPreviewStarted=" + mPreviewStarted +
                ", mFocusCallback=" + mFocusCallback +
                ", mCachedTextureView=" + mCachedTextureView +
                ", mPreviewSizeFinder=" + mPreviewSizeFinder +
                ", mJpegSizeFinder=" + mJpegSizeFinder +
                ", mCachedPreviewSize=" + mCachedPreviewSize +
                ", mCachedJpegSize=" + mCachedJpegSize +
                ", mCamera2LegacyDevice=" + mCamera2LegacyDevice +
                '}';
    }

    /*package*/static class FrameCallbackList implements FrameCallback {
        /**
         * Guarded by synchronizing on the list itself, independent of the enclosing CameraState
         * monitor.
         */
        private final List<FrameCallback> mCallbacks = new ArrayList<>();

        public void addCallback(FrameCallback callback) {
            // Registering the list with itself is rejected, because onFrame would then call itself
            // without end.
            if (this == callback) {
                throw new IllegalArgumentException();
            }
            synchronized (mCallbacks) {
                // Duplicates are ignored, so adding the same callback twice needs only one
                // removal. A null can be stored once and is skipped in onFrame.
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
            }

        }

        public boolean hasCallbacks() {
            synchronized (mCallbacks) {
                return !mCallbacks.isEmpty();
            }
        }

        public void removeCallback(FrameCallback callback) {
            synchronized (mCallbacks) {
                // Removes the matching entry if present; an unknown callback is a no-op.
                mCallbacks.remove(callback);
            }
        }

        @Override
        public void onFrame(byte[] data, int width, int height, int format) {
            List<FrameCallback> callbacks;
            // Copies the list under the lock and dispatches outside it. A callback may then add or
            // remove callbacks during dispatch without a ConcurrentModificationException, and
            // other threads are not blocked while slow callbacks run; such changes apply from the
            // next frame.
            synchronized (mCallbacks) {
                if (mCallbacks.isEmpty()) {
                    // With no callbacks registered, no copy is made.
                    return;
                }
                callbacks = new ArrayList<>(mCallbacks);
            }
            FrameCallback callback;
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                callback = callbacks.get(i);
                if (callback != null) {
                    // Each callback receives the same data array, so a callback that changes it
                    // affects those called after it.
                    callback.onFrame(data, width, height, format);
                }
            }
        }
    }
}
