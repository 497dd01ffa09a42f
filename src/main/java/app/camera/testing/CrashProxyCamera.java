/*
 * Wraps another Camera2, forwards calls to it and injects failures along the way. A shared crashed
 * flag makes many calls throw a CameraException, and counters make configure and takePicture fail
 * a set number of times. When pictureData is present, startPreview delivers that stored JPEG
 * instead of using the delegate. setDelegate must be called before any forwarding call. configure
 * can start a thread that turns on the crashed flag and the settings filter's crash switch, and
 * release turns both off again and rethrows.
 */
package app.camera.testing;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.evernote.android.camera.Camera2;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraErrorHandler;
import com.evernote.android.camera.CameraEvent;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.ImageFormat2;
import logging2.TagLogger;

public class CrashProxyCamera implements Camera2 {

    private Camera2 delegate;

    private CameraErrorHandler listener;

    private byte[] pictureData;

    private boolean hangOnTakePicture;

    private boolean frontOnly;

    /**
     * A value of -1 means disabled. Otherwise configure counts it down and fails once it reaches
     * zero.
     */
    private int countdownFailures = -1;

    private int openFailCount;

    private int previewFailCount;

    private int recoverCount;

    /**
     * Volatile because the thread started in configure writes it while camera calls on other
     * threads read it.
     */
    private volatile boolean crashed;

    /**
     * Throws an exception if we want to simulate a crash
     *
     * @param event The event context
     * @throws CameraException
     */
    private void checkCrash(CameraEvent.EventType event) throws CameraException {
        if (crashed) {
            throw new CameraException(event, "Crash all");
        }
    }

    @Override
    public void setCallback(CameraErrorHandler callback) {
        listener = callback;
        delegate.setCallback(callback);
    }

    @Override
    public void startPreview(CameraController.ShutterCallback shutterCallback, CameraController.PictureCallback pictureCallback, boolean oneShot) throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_TAKE_PICTURE);

        // Blocks the calling thread effectively forever, so this capture never completes.
        if (hangOnTakePicture) {
            TagLogger.debug("takePicture hanging");
            SystemClock.sleep(Long.MAX_VALUE);
        }

        // With no stored picture the call is forwarded. Otherwise the delegate is skipped and a
        // capture is faked: the shutter callback fires after about 10 ms, and the picture arrives
        // about 100 ms after that.
        if (pictureData == null) {
            delegate.startPreview(shutterCallback, pictureCallback, oneShot);
        } else {
            SystemClock.sleep(10);

            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }

            SystemClock.sleep(100);

            if (pictureCallback != null) {
                // The bytes are decoded as JPEG only to read the width and height that are passed
                // along with the raw data.
                ImageWrapper decodedImage = BitmapHelper.fromBytes(pictureData, ImageFormat2.JPEG).build();
                pictureCallback.onPictureTaken(pictureData, decodedImage.getWidth(), decodedImage.getHeight());
            }
        }
    }

    @Override
    public void close() throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_CANCEL_AUTO_FOCUS);
        delegate.close();
    }

    @Override
    public void configure(AutoFitTextureView preview, SizeSupport previewSize, SizeSupport pictureSize) throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_PREVIEW_STARTED);

        // While recoverCount is positive, each configure call schedules one simulated crash and
        // still goes on, so the call itself may succeed.
        if (recoverCount > 0) {
            --recoverCount;
            // After 10 ms the thread marks the proxy crashed, turns on the filter's crash switch,
            // reports a recoverable error and stops the delegate's preview. Any failure from that
            // stop is logged.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(10);
                    crashed = true;
                    ((TestSettings) getSettings()).getFilter().setCrashOnUse(true);
                    listener.reportError(CameraErrorHandler.CameraErrorType.RECOVERABLE);
                    try {
                        delegate.stopPreview();
                    } catch (Exception e) {
                        TagLogger.error(e);
                    }
                }
            };
            thread.start();
        }

        if (previewFailCount > 0) {
            --previewFailCount;
            throw new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STARTED, "Test cannot start preview");
        }

        // Example starting at 2: the first call leaves 1 and proceeds, and the second reaches 0,
        // reports a recoverable error and throws. Each later call decrements to -1, is clamped
        // back to 0 and throws again, until release resets the field to -1.
        if (countdownFailures >= 0) {
            --countdownFailures;
            countdownFailures = Math.max(0, countdownFailures);
            if (countdownFailures == 0) {
                listener.reportError(CameraErrorHandler.CameraErrorType.RECOVERABLE);
                throw new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STARTED, "Test cannot start preview");
            }
        }

        delegate.configure(preview, previewSize, pictureSize);
    }

    @Override
    public void takePicture(CameraController.CameraFacing facing) throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_OPENED);

        if (frontOnly && !facing.equals(CameraController.CameraFacing.FRONT)) {
            throw new CameraException(CameraEvent.EventType.CAMERA_OPENED, "Simulate only front facing, tried to open " + facing);
        }

        if (openFailCount > 0) {
            --openFailCount;
            throw new CameraException(CameraEvent.EventType.CAMERA_OPENED, "Test cannot open");
        }

        delegate.takePicture(facing);
    }

    @Override
    public CameraSettings getSettings() {
        CameraSettings settings = delegate.getSettings();
        // Null settings are returned as they are. Non-null settings must implement TestSettings
        // because the crash paths cast them to reach the focus filter.
        if (settings != null && !(settings instanceof TestSettings)) {
            throw new IllegalStateException("Testing crash proxy, but settings don't implement crash interface");
        }
        return settings;
    }

    @Override
    public void setPreviewTexture(AutoFitTextureView preview, SizeSupport previewSize) {
        delegate.setPreviewTexture(preview, previewSize);
    }

    @Override
    public void addFrameCallback(CameraController.FrameCallback callback) throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_ADD_FRAME_CALLBACK);
        delegate.addFrameCallback(callback);
    }

    @Override
    public boolean isOpened() {
        return delegate.isOpened();
    }

    @Override
    public boolean autoFocus(CameraController.CameraFacing cameraFacing) throws Exception {
        // In front-only mode the delegate is not asked, and the result is simply whether the front
        // camera was requested.
        if (frontOnly) {
            return cameraFacing.equals(CameraController.CameraFacing.FRONT);
        }
        return delegate.autoFocus(cameraFacing);
    }

    @Override
    public void stopPreview() throws Exception {
        // The delegate is stopped first, so the preview stops even when the crash exception
        // follows.
        delegate.stopPreview();
        checkCrash(CameraEvent.EventType.CAMERA_PREVIEW_STOPPED);
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        delegate.setPreviewEnabled(enabled);
    }

    @Override
    public void setFocusCallback(@NonNull CameraController.FocusCallback focusCallback) throws Exception {
        checkCrash(CameraEvent.EventType.CAMERA_AUTO_FOCUS);
        delegate.setFocusCallback(focusCallback);
    }

    public Camera2 getDelegate() {
        return delegate;
    }

    @Override
    public void release() throws Exception {
        countdownFailures = -1;

        Exception delegateException = null;
        // The delegate's exception is held back so the crash check below still runs.
        try {
            delegate.release();
        } catch (Exception e) {
            delegateException = e;
        }

        try {
            checkCrash(CameraEvent.EventType.CAMERA_RELEASED);
        } catch (CameraException e) {
            crashed = false;
            ((TestSettings) getSettings()).getFilter().setCrashOnUse(false);
            throw e;
        }

        if (delegateException != null) {
            throw delegateException;
        }
    }

    public void setDelegate(Camera2 delegate) {
        this.delegate = delegate;
    }

}
