/*
 * Wraps the Android camera2 API behind the Camera2 interface. takePicture opens the camera for a
 * facing and starts a private HandlerThread; configure creates two ImageReaders and a capture
 * session over the preview texture; the remaining methods send preview, autofocus, exposure and
 * still-capture requests into that session. Blocking methods wait on CountDownLatches that camera
 * callbacks release on the handler thread, so they must not be called from that thread.
 * cameraDevice, captureSession, settings and both readers are shared between the caller's thread
 * and that thread. FocusCallbackHandler turns capture results into a shared focus state and
 * completes one pending focus callback, and release and stopPreview tear the state down.
 */
package camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evernote.android.camera.Camera2;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraErrorHandler;
import com.evernote.android.camera.CameraEvent;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import app.camera.testing.Camera2TestCamera;
import helper.OrientationHelper;
import logging2.TagLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Camera2Proxy implements Camera2 {
    /**
     * Set in configure as the image listener of photoReader, and also used in startPreview to turn
     * a JPEG Image from previewReader into bytes.
     */
    private final ImageFrameListener imageProcessor;
    private final MediaActionSound shutterSound;
    private final CameraManager cameraManager;
    /**
     * Stays null until enumerateCameras fills it, which is the cue for lazy enumeration in
     * takePicture and autoFocus. Keys are camera ids, and createSettings looks up the opened
     * device here.
     */
    private Map<String, CameraCharacteristics> cameraCharacteristicsMap;
    /**
     * Assigned in onOpened on the camera thread and read on the caller thread after the latch;
     * null again after release.
     */
    private CameraDevice cameraDevice;
    /**
     * photoReader is YUV with two buffers and feeds imageProcessor; previewReader is JPEG with one
     * buffer and receives still captures. Both are created in configure and closed in stopPreview.
     */
    private ImageReader photoReader, previewReader;
    /**
     * The thread and its handler are created and cleared together, and a non-null cameraHandler
     * means the thread is running.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * A new instance is made on each open, so frame-number and focus-state tracking start fresh
     * for every device.
     */
    private FocusCallbackHandler focusCallbackHandler;
    /**
     * Created right after the device opens. It receives the preview builder once the session is
     * configured, and most later methods read that builder back through getPreviewBuilder.
     */
    private Camera2Settings settings;
    private CameraCaptureSession captureSession;
    private CameraErrorHandler errorCallback;
    /**
     * Read only by createSettings, so a change made through setPreviewEnabled takes effect at the
     * next open.
     */
    private boolean legacyMode;
    /**
     * When non-null, new preview requests also target photoReader so frames reach imageProcessor.
     */
    CameraController.FrameCallback previewCallback;
    /**
     * Filled only by enumerateCameras, with the first id found for each facing. They are kept for
     * the object's lifetime because enumeration runs once.
     */
    private String frontCameraId, backCameraId;

    /**
     * Only gets the system camera service and builds helpers; no camera is touched and no thread
     * is started until takePicture.
     */
    public Camera2Proxy(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        imageProcessor = new ImageFrameListener(this);
        shutterSound = new MediaActionSound();
    }

    /**
     * Needs cameraDevice, both readers, settings and cameraHandler in place, which takePicture
     * followed by configure provides. Blocks for up to 3 s and throws if no usable session was
     * configured.
     */
    private void startPreviewSession(final AutoFitTextureView textureView, Size previewSize) throws Exception {
        TagLogger.debug("preview session %d %d, %d %d", textureView.getWidth(), textureView.getHeight(),
                previewSize.getWidth(), previewSize.getHeight());

        final SurfaceTexture texture = textureView.getSurfaceTexture();
        if (texture == null) {
            throw new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STARTED,
                    "surface texture is null, textureView may not be attached to window");
        }

        // Fixes the texture's buffer size so the camera produces frames at previewSize whatever
        // the view's size; the view matrix from setPreviewTexture handles the fit.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        final Surface previewSurface = new Surface(texture);

        // Released from both onConfigured (in finally) and onConfigureFailed, so the wait ends
        // early on either outcome.
        final CountDownLatch pendingSession = new CountDownLatch(1);

        // A request can target only surfaces declared here, so both readers are listed now even
        // though the first preview request targets only the texture.
        cameraDevice.createCaptureSession(
                Arrays.asList(previewSurface, previewReader.getSurface(), photoReader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        try {
                            TagLogger.debug("onConfigured, %s", session.getClass());

                            // release may have closed and cleared the device on another thread
                            // while the session was being configured.
                            if (cameraDevice == null) {
                                TagLogger.error("the camera is already closed");
                            } else {
                                captureSession = session;

                                // The preview request adds photoReader only if a frame callback
                                // was registered before the session existed; addFrameCallback
                                // handles later registrations.
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                builder.addTarget(previewSurface);
                                if (previewCallback != null) {
                                    builder.addTarget(photoReader.getSurface());
                                }

                                settings.setPreviewBuilder(builder);
                            }
                        } catch (Exception e) {
                            // Clearing captureSession here makes the waiting caller throw instead
                            // of using a half-built session.
                            TagLogger.error(e);
                            captureSession = null;
                            settings = null;
                        } finally {
                            pendingSession.countDown();
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        TagLogger.error("configure failed while starting camera preview, %s", session.getClass());
                        pendingSession.countDown();
                    }

                    @Override
                    public void onActive(@NonNull CameraCaptureSession session) {
                        TagLogger.debug("capture session onActive");
                    }

                    @Override
                    public void onClosed(@NonNull CameraCaptureSession session) {
                        TagLogger.debug("capture session onClosed");
                    }

                    @Override
                    public void onReady(@NonNull CameraCaptureSession session) {
                        TagLogger.debug("capture session onReady");
                    }
                }, cameraHandler);

        // Timeout, configure failure, an exception in onConfigured, and a device closed meanwhile
        // all leave success false or captureSession null, and each ends in the same exception.
        boolean success = pendingSession.await(3, TimeUnit.SECONDS);

        if (!success || captureSession == null) {
            throw new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STARTED);
        }
    }

    /**
     * True only for ALWAYS_FLASH, AUTO and RED_EYE; these modes need an AE precapture before a
     * still capture.
     */
    private boolean needsFlash() {
        CameraSettings.FlashMode flashMode = getSettings().getFlashMode();
        return CameraSettings.FlashMode.ALWAYS_FLASH.equals(flashMode)
                || CameraSettings.FlashMode.AUTO.equals(flashMode)
                || CameraSettings.FlashMode.RED_EYE.equals(flashMode);
    }

    /**
     * Unboxes a request value, or returns -1 when the key is absent. The control values read this
     * way are non-negative, so callers test for missing keys with a value below zero.
     */
    private static <T extends Integer> int getRequestInt(@NonNull final CaptureRequest request,
                                                         @NonNull final CaptureRequest.Key<T> key) {
        final T value = request.get(key);
        return value != null ? value : -1;
    }

    /**
     * Same as getRequestInt, for capture results; partial results can lack keys and then yield -1.
     */
    private static <T extends Integer> int getResultInt(@NonNull final CaptureResult result,
                                                        @NonNull final CaptureResult.Key<T> key) {
        final T value = result.get(key);
        return value != null ? value : -1;
    }

    /**
     * Returns null when enumeration found no camera with that facing, which autoFocus uses as its
     * answer.
     */
    private String getCameraId(CameraController.CameraFacing cameraFacing) {
        switch (cameraFacing) {
            case BACK:
                return backCameraId;
            case FRONT:
                return frontCameraId;
            default:
                throw new IllegalArgumentException("not implemented");
        }
    }

    /**
     * Maps camera2 device error codes to the two error classes. Disabled and unrecognised codes
     * are non-recoverable; device, service, in-use and max-in-use errors are recoverable. Nothing
     * is reported when no error callback is set.
     */
    private void notifyError(int errorCode) {
        switch (errorCode) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                if (errorCallback != null) {
                    errorCallback.reportError(CameraErrorHandler.CameraErrorType.NON_RECOVERABLE);
                }
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                if (errorCallback != null) {
                    errorCallback.reportError(CameraErrorHandler.CameraErrorType.RECOVERABLE);
                }
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                if (errorCallback != null) {
                    errorCallback.reportError(CameraErrorHandler.CameraErrorType.RECOVERABLE);
                }
                break;

            default:
                TagLogger.warn("Unknown error: %d", errorCode);
                if (errorCallback != null) {
                    errorCallback.reportError(CameraErrorHandler.CameraErrorType.NON_RECOVERABLE);
                }
                break;
        }
    }

    /**
     * Caches the characteristics of every id and keeps the first back-facing and first
     * front-facing id. External cameras and facing values other than front and back are skipped.
     */
    private void enumerateCameras() throws CameraAccessException {
        String[] cameraIds = cameraManager.getCameraIdList();
        cameraCharacteristicsMap = new HashMap<>(cameraIds.length);
        for (String cameraId : cameraIds) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            cameraCharacteristicsMap.put(cameraId, characteristics);
            // A camera that reports no LENS_FACING gets the default passed here and is sorted as
            // if it reported that value.
            int facing = Camera2Settings.intOrDefault(characteristics.get(CameraCharacteristics.LENS_FACING), 1);

            switch (facing) {
                case CameraMetadata.LENS_FACING_EXTERNAL:
                    TagLogger.info("Found external camera, ignore it");
                    break;
                case CameraMetadata.LENS_FACING_BACK:
                    if (null == backCameraId) {
                        backCameraId = cameraId;
                    }
                    break;
                case CameraMetadata.LENS_FACING_FRONT:
                    if (null == frontCameraId) {
                        frontCameraId = cameraId;
                    }
                    break;
            }
        }

        // This fallback also covers a device whose only cameras are external: with ids ["5"] and
        // LENS_FACING_EXTERNAL, both ids stay null and "5" becomes the back camera.
        if (backCameraId == null && frontCameraId == null && cameraIds.length > 0) {
            // no facing reported, fall back to the first camera as the back camera
            backCameraId = cameraIds[0];
        }
    }

    /**
     * Idempotent, so repeated opens reuse the running thread until stopBackgroundThread clears the
     * handler.
     */
    private void startBackgroundThread() {
        if (cameraHandler == null) {
            cameraThread = new HandlerThread("CameraProxy21", Process.THREAD_PRIORITY_BACKGROUND);
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    /**
     * Quitting is delayed 5 s so callbacks already queued from closing the session and device can
     * still run on the looper. The fields are cleared at once, so a following
     * startBackgroundThread creates a new thread.
     */
    private void stopBackgroundThread() {
        if (cameraHandler != null) {
            // Captured in a local because the field is nulled before the delayed runnable runs.
            final HandlerThread thread = cameraThread;
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thread.quitSafely();
                }
            }, 5000);

            cameraThread = null;
            cameraHandler = null;
        }
    }

    /**
     * Sends one precapture-trigger request and blocks up to 3 s for it to complete or fail; needs
     * a configured session and must run off the camera thread.
     */
    private void triggerAutoExposure() throws Exception {
        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        // The built request carries the AE precapture START trigger. The builder is then reset to
        // IDLE, so later requests built from the same builder do not retrigger it.
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        CaptureRequest request = builder.build();
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        final CountDownLatch latch = new CountDownLatch(1);

        captureSession.capture(request, new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                TagLogger.debug("AE trigger success");
                latch.countDown();
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                TagLogger.debug("AE trigger failure");
                latch.countDown();
            }
        }, cameraHandler);

        // The await result is not checked, so after 3 s without a callback the method returns
        // normally and the still capture goes ahead.
        latch.await(3, TimeUnit.SECONDS);
    }

    /**
     * Requires the map from enumerateCameras and an opened device; takePicture guarantees both
     * before calling it. Protected so a subclass can return other settings.
     */
    protected Camera2Settings createSettings() throws Exception {
        CameraCharacteristics cameraCharacteristics = cameraCharacteristicsMap.get(cameraDevice.getId());
        if (legacyMode) {
            return new Camera2TestCamera(this, cameraCharacteristics);
        } else {
            return new Camera2Settings(this, cameraCharacteristics);
        }
    }

    /**
     * Results of the repeating request go to focusCallbackHandler, so every preview frame can
     * update the focus state.
     */
    void applyRepeatingRequest(CaptureRequest request) throws CameraAccessException {
        captureSession.setRepeatingRequest(request, focusCallbackHandler, cameraHandler);
    }

    @Override
    public void setCallback(CameraErrorHandler callback) {
        this.errorCallback = callback;
    }

    /**
     * Takes one still frame into the JPEG previewReader. When flash is needed and not forced off,
     * it first runs the AE precapture, then builds a still-capture request with every current
     * setting applied.
     */
    @Override
    public void startPreview(final CameraController.ShutterCallback shutter,
                             final CameraController.PictureCallback pictureCallback,
                             boolean forceNoFlash) throws Exception {
        if (!forceNoFlash && needsFlash()) {
            triggerAutoExposure();
        }

        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(previewReader.getSurface());
        settings.applyAllSettings(builder);

        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                         long timestamp, long frameNumber) {
                // Runs on the camera thread when exposure of the still frame starts, before its
                // image is available.
                CameraUtils.playShutterSound(shutterSound);

                if (shutter != null) {
                    shutter.onShutter();
                }
            }
        };

        // for photo
        ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // try-with-resources closes the Image, which frees the reader's single buffer so
                // the next still can be acquired. A null byte array skips the callback.
                try (Image image = reader.acquireNextImage()) {
                    byte[] data = imageProcessor.getJpegBytes(image);

                    if (data != null && pictureCallback != null) {
                        pictureCallback.onPictureTaken(data, image.getWidth(), image.getHeight());
                    }
                }
            }
        };

        // Set before the capture is submitted so the image cannot arrive without a listener. Each
        // call replaces the listener, so only the latest pictureCallback receives images.
        previewReader.setOnImageAvailableListener(imageAvailableListener, cameraHandler);

        // This still request reports to captureCallback only, so its result never reaches
        // focusCallbackHandler.
        captureSession.capture(builder.build(), captureCallback, cameraHandler);
    }

    /**
     * Cancels a running AF trigger. The focus callback is cleared first so the cancel result
     * cannot deliver a focus outcome to the old caller. The trigger is reset to IDLE after
     * building so later requests do not cancel again. The session and device stay open.
     */
    @Override
    public void close() throws Exception {
        focusCallbackHandler.resetFocusCallback();
        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        captureSession.capture(builder.build(), focusCallbackHandler, cameraHandler);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Must follow takePicture, since the readers' listeners and the session use cameraHandler and
     * cameraDevice.
     */
    @Override
    public void configure(AutoFitTextureView textureView, SizeSupport photoSize, SizeSupport previewSize) throws Exception {
        // Two buffers let imageProcessor hold one frame while the next is written.
        photoReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(), ImageFormat.YUV_420_888, 2);
        photoReader.setOnImageAvailableListener(imageProcessor, cameraHandler);

        previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.JPEG, 1);

        // Both the view transform and the session's texture buffer are sized from photoSize;
        // previewSize only sizes previewReader.
        setPreviewTexture(textureView, photoSize);
        startPreviewSession(textureView, new Size(photoSize.getWidth(), photoSize.getHeight()));
    }

    /**
     * Opens the camera for the given facing and blocks up to 5 s for the state callback.
     * Enumerates cameras on first use and starts the handler thread if needed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void takePicture(CameraController.CameraFacing facing) throws Exception {
        if (cameraCharacteristicsMap == null) {
            enumerateCameras();
        }

        startBackgroundThread();

        String cameraId = getCameraId(facing);

        final CountDownLatch latch = new CountDownLatch(1);
        CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                cameraDevice = camera;
                latch.countDown();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                TagLogger.error("onDisconnected while opening camera, ID = %s", camera.getId());
                camera.close();
                latch.countDown();

                // A disconnect is reported with the same recoverable class as a camera service
                // error.
                Camera2Proxy.this.notifyError(CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                TagLogger.error("onError %d while opening camera, ID = %s, %s", error, camera.getId(), camera.getClass());
                // The failed device is closed and cameraDevice stays unset, so the waiting caller
                // throws.
                camera.close();
                latch.countDown();

                Camera2Proxy.this.notifyError(error);
            }

            @Override
            public void onClosed(@NonNull CameraDevice camera) {
                TagLogger.debug("camera device onClosed, ID = %s", camera.getId());
            }
        };

        cameraManager.openCamera(cameraId, stateCallback, cameraHandler);

        // wait for the state callback on the camera thread
        latch.await(5, TimeUnit.SECONDS);

        // Reached both on timeout and after onError or onDisconnected, since none of those assigns
        // cameraDevice.
        if (cameraDevice == null) {
            throw new CameraException(CameraEvent.EventType.CAMERA_OPENED);
        }

        // A fresh handler starts from frame -1 and AF state INACTIVE, so results from the new
        // device are not filtered against the old one.
        focusCallbackHandler = new FocusCallbackHandler();
        settings = createSettings();
    }

    @Override
    public CameraSettings getSettings() {
        return settings;
    }

    /**
     * Builds the view matrix on the calling thread and applies it on the view's thread. At 90 or
     * 270 degrees it rotates by (degrees + 180) % 360 about the centre and scales to swap the
     * aspect ratio. Example: a 1080x1920 view at 90 degrees rotates 270 and scales by 0.5625 and
     * about 1.778.
     */
    @Override
    public void setPreviewTexture(final AutoFitTextureView textureView, SizeSupport previewSize) {
        final int viewWidth = textureView.getWidth();
        final int viewHeight = textureView.getHeight();

        final Matrix matrix = new Matrix();
        final int degrees = OrientationHelper.getRotation(textureView.getContext());
        if (degrees == 90 || degrees == 270) {
            // Integer division happens before widening, so an odd size drops the half pixel: 1081
            // gives a centre of 540.
            float cx = viewWidth / 2;
            float cy = viewHeight / 2;
            matrix.postRotate((degrees + 180) % 360, cx, cy);
            float sx = 1.0f * viewWidth / viewHeight;
            float sy = 1.0f * viewHeight / viewWidth;
            matrix.postScale(sx, sy, cx, cy);
        }

        // set Matrix now, keep setTransform() in the main thread.
        CameraUtils.getPreviewTransform(textureView, previewSize, matrix);

        textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setTransform(matrix);
            }
        });
    }

    /**
     * Adds photoReader to the preview request for a non-null callback and removes it for null,
     * then restarts the repeating request. Needs a configured session. The field is stored first,
     * so a later session creation also honours it.
     */
    @Override
    public void addFrameCallback(CameraController.FrameCallback callback) throws Exception {
        previewCallback = callback;
        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        Surface surface = photoReader.getSurface();
        if (surface != null) {
            if (callback != null) {
                builder.addTarget(surface);
            } else {
                builder.removeTarget(surface);
            }
        }

        applyRepeatingRequest(builder.build());
    }

    /**
     * Opens nothing and triggers no focus; it only reports whether enumeration found a camera with
     * that facing.
     */
    @Override
    public boolean autoFocus(CameraController.CameraFacing cameraFacing) throws Exception {
        if (cameraCharacteristicsMap == null) {
            enumerateCameras();
        }

        return getCameraId(cameraFacing) != null;
    }

    /**
     * Closes previewReader, photoReader and the session in turn, each in its own try, so one
     * failure does not skip the rest. Every field is nulled either way, and only the last
     * exception is rethrown. The device and thread stay up for a later configure.
     */
    @Override
    public void stopPreview() throws Exception {
        Exception exception = null;

        try {
            if (previewReader != null) {
                previewReader.close();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            previewReader = null;
        }

        try {
            if (photoReader != null) {
                photoReader.close();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            photoReader = null;
        }

        try {
            if (captureSession != null) {
                TagLogger.debug("capture session close");
                captureSession.close();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            captureSession = null;
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Stores the flag only; the settings class changes at the next open.
     */
    @Override
    public void setPreviewEnabled(boolean enabled) {
        legacyMode = enabled;
    }

    /**
     * Starts an AF scan and arms the callback before the capture is sent, so its result cannot
     * arrive unobserved. focusPending keeps the continuous-mode branch from completing the
     * callback before the scan reports.
     */
    @Override
    public void setFocusCallback(@NonNull CameraController.FocusCallback focusCallback) throws Exception {
        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        focusCallbackHandler.setFocusCallback(focusCallback);
        captureSession.capture(builder.build(), focusCallbackHandler, cameraHandler);

        // Reset after building so the repeating request, rebuilt from this builder later, does not
        // restart the scan every frame.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Closes the session before the device, drops the per-open helpers and schedules the thread to
     * quit. The readers are left to stopPreview. As in stopPreview, cleanup continues past
     * failures and the last exception is rethrown.
     */
    @Override
    public void release() throws Exception {
        Exception exception = null;

        try {
            if (captureSession != null) {
                captureSession.close();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            captureSession = null;
        }

        try {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            cameraDevice = null;
        }

        focusCallbackHandler = null;
        settings = null;
        stopBackgroundThread();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Used only to build log messages; any other value yields "UNKNOWN", as in the other name
     * helpers.
     */
    private static String aeModeName(int param) {
        switch (param) {
            case CaptureResult.CONTROL_AE_MODE_OFF:
                return "AE_MODE_OFF";
            case CaptureResult.CONTROL_AE_MODE_ON:
                return "AE_MODE_ON";
            case CaptureResult.CONTROL_AE_MODE_ON_AUTO_FLASH:
                return "AE_MODE_ON_AUTO_FLASH";
            case CaptureResult.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                return "AE_MODE_ON_ALWAYS_FLASH";
            case CaptureResult.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                return "AE_MODE_ON_AUTO_FLASH_REDEYE";
            default:
                return "UNKNOWN";
        }
    }

    private static String aeStateName(int param) {
        switch (param) {
            case CaptureResult.CONTROL_AE_STATE_INACTIVE:
                return "AE_STATE_INACTIVE";
            case CaptureResult.CONTROL_AE_STATE_SEARCHING:
                return "AE_STATE_SEARCHING";
            case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                return "AE_STATE_CONVERGED";
            case CaptureResult.CONTROL_AE_STATE_LOCKED:
                return "AE_STATE_LOCKED";
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                return "AE_STATE_FLASH_REQUIRED";
            case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                return "AE_STATE_PRECAPTURE";
            default:
                return "UNKNOWN";
        }
    }

    private static String afModeName(int param) {
        switch (param) {
            case CaptureResult.CONTROL_AF_MODE_OFF:
                return "AF_MODE_OFF";
            case CaptureResult.CONTROL_AF_MODE_AUTO:
                return "AF_MODE_AUTO";
            case CaptureResult.CONTROL_AF_MODE_MACRO:
                return "AF_MODE_MACRO";
            case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "AF_MODE_CONTINUOUS_VIDEO";
            case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "AF_MODE_CONTINUOUS_PICTURE";
            case CaptureResult.CONTROL_AF_MODE_EDOF:
                return "AF_MODE_EDOF";
            default:
                return "UNKNOWN";
        }
    }

    private static String afStateName(int param) {
        switch (param) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                return "AF_STATE_INACTIVE";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                return "AF_STATE_PASSIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return "AF_STATE_PASSIVE_FOCUSED";
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return "AF_STATE_ACTIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return "AF_STATE_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return "AF_STATE_NOT_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return "AF_STATE_PASSIVE_UNFOCUSED";
            default:
                return "UNKNOWN";
        }
    }

    private static String controlModeName(int param) {
        switch (param) {
            case CaptureResult.CONTROL_MODE_OFF:
                return "CONTROL_MODE_OFF";
            case CaptureResult.CONTROL_MODE_AUTO:
                return "CONTROL_MODE_AUTO";
            case CaptureResult.CONTROL_MODE_USE_SCENE_MODE:
                return "CONTROL_MODE_USE_SCENE_MODE";
            case CaptureResult.CONTROL_MODE_OFF_KEEP_STATE:
                return "CONTROL_MODE_OFF_KEEP_STATE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * In these modes the camera focuses without a trigger, so processFocusResult does not wait for
     * a lock.
     */
    private static boolean isContinuousFocusMode(int afMode) {
        switch (afMode) {
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return true;

            default:
                return false;
        }
    }

    /**
     * Passive states come from continuous modes; a lock right after one of them is treated as a
     * side effect of a mode switch.
     */
    private static boolean isPassiveFocusState(int afState) {
        switch (afState) {
            case CaptureRequest.CONTROL_AF_STATE_PASSIVE_FOCUSED:
            case CaptureRequest.CONTROL_AF_STATE_PASSIVE_SCAN:
            case CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns true whether or not a device is open.
     */
    @Override
    public boolean isOpened() {
        return true;
    }

    /**
     * Receives results from the repeating preview request and from the AF trigger and cancel
     * captures. The callbacks run on the camera thread, while setFocusCallback and
     * resetFocusCallback are called from the caller's thread.
     */
    private final class FocusCallbackHandler extends CameraCaptureSession.CaptureCallback {
        private CameraController.FocusCallback focusCallback;
        /**
         * True from setFocusCallback until a state change is processed outside continuous mode.
         */
        private boolean focusPending;
        /**
         * Set when a NOT_FOCUSED_LOCKED result was ignored, so the next result is processed even
         * if its state has not changed.
         */
        private boolean skippedLastResult;
        /**
         * Starting at INACTIVE means a first INACTIVE result counts as no change and is not
         * published.
         */
        private int lastFocusState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        /**
         * Starting below zero lets frame 0 through the frame-number filter.
         */
        private long lastFrameNumber = -1;

        private void resetFocusCallback() {
            focusCallback = null;
            focusPending = false;
        }

        // returns false if the result lacks one of the needed focus or exposure values
        private boolean processFocusResult(final CaptureRequest request,
                               final CaptureResult result,
                               final boolean wasCompleted) {
            // AF state, AF mode and AE state come from the result, but AE mode and control mode
            // come from the request that produced it.
            final int afState = getResultInt(result, CaptureResult.CONTROL_AF_STATE);
            final int afMode = getResultInt(result, CaptureResult.CONTROL_AF_MODE);
            final int aeState = getResultInt(result, CaptureResult.CONTROL_AE_STATE);
            final int aeMode = getRequestInt(request, CaptureRequest.CONTROL_AE_MODE);
            final int controlMode = getRequestInt(request, CaptureRequest.CONTROL_MODE);

            // Partial results often lack these keys. Returning false stops onCaptureProgressed
            // from advancing the frame number, so the complete result for that frame is still
            // processed.
            if (afState < 0 || afMode < 0 || aeState < 0 || aeMode < 0 || controlMode < 0) {
                if (wasCompleted) {
                    TagLogger.warn("check auto focus failed AF_STATE %d AF_MODE %d AE_STATE %d AE_MODE %d CONTROL_MODE %d",
                            afState, afMode, aeState, aeMode, controlMode);
                }

                return false;
            }

            // The shared focus state is published only on change; active and passive scans both
            // map to SCAN.
            if (afState != lastFocusState) {
                switch (afState) {
                    case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                        Camera2.CameraHolder.setSettings(FocusState.INACTIVE);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        Camera2.CameraHolder.setSettings(FocusState.FOCUSED_LOCKED);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                        Camera2.CameraHolder.setSettings(FocusState.UNFOCUSED_LOCKED);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        Camera2.CameraHolder.setSettings(FocusState.FOCUSED_PASSIVE);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                        Camera2.CameraHolder.setSettings(FocusState.UNFOCUSED_PASSIVE);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                        Camera2.CameraHolder.setSettings(FocusState.SCAN);
                        break;

                    default:
                        TagLogger.warn("not implemented focus state %d", afState);
                        break;
                }
            }

            // After a skipped lock, the result is checked and processed even if the state is
            // unchanged, so the held-back lock can be delivered.
            if (skippedLastResult) {
                skippedLastResult = false;
                TagLogger.warn("mSkippedLastResult is true");

                if (lastFocusState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    TagLogger.error("last af state not expected %s", afStateName(lastFocusState));
                }

                if (afState == lastFocusState) {
                    TagLogger.error("af state did not change compared to previous frame, %s", afStateName(afState));
                }
            } else if (afState == lastFocusState) {
                // unchanged state, nothing to report
                return true;
            }

            // The previous state is kept for the passive-to-lock check below.
            final int lastAfState = lastFocusState;
            lastFocusState = afState;

            // Outside pending mode, a leftover callback is completed once as focused and cleared;
            // results in continuous mode never reach the lock handling below.
            if (isContinuousFocusMode(afMode)) {
                if (focusCallback != null && !focusPending) {
                    TagLogger.warn("Focus callback != null although in continuous mode");
                    final CameraController.FocusCallback currentFocusCallback = focusCallback;
                    focusCallback = null;

                    if (currentFocusCallback != null) {
                        currentFocusCallback.onFocus(true, false);
                    }
                }

                return true;
            }

            focusPending = false;

            // an unfocused lock right after a passive state is ignored once
            if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                    && isPassiveFocusState(lastAfState)) {
                skippedLastResult = true;
                TagLogger.warn("skip auto focus result, probably because focus mode changed");
                return true;
            }

            TagLogger.debug("Focus changed, %s, last %s, %s, %s, %s, %s, mFocusCallback %s",
                    afStateName(afState), afStateName(lastAfState), afModeName(afMode),
                    aeStateName(aeState), aeModeName(aeMode), controlModeName(controlMode),
                    focusCallback);

            // The callback is cleared before it is invoked, so it receives at most one outcome.
            // Scan states leave it waiting for a locked state.
            final CameraController.FocusCallback currentFocusCallback = focusCallback;
            if (currentFocusCallback != null) {
                if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    focusCallback = null;
                    currentFocusCallback.onFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, false);
                }
            }

            return true;
        }

        /**
         * Replaces any unfinished callback without notifying it.
         */
        private void setFocusCallback(@NonNull final CameraController.FocusCallback focusCallback) {
            this.focusCallback = focusCallback;
            focusPending = true;
        }

        @Override
        public void onCaptureCompleted(@NonNull final CameraCaptureSession session,
                                       @NonNull final CaptureRequest request,
                                       @NonNull final TotalCaptureResult result) {
            // Drops results for frames already handled. For example, once a complete partial for
            // frame 10 is processed, the completed result of frame 10 is ignored, and so is a
            // second stream's older frame.
            final long frameNumber = result.getFrameNumber();
            if (frameNumber > lastFrameNumber) {
                lastFrameNumber = frameNumber;
                processFocusResult(request, result, true);
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull final CameraCaptureSession session,
                                        @NonNull final CaptureRequest request,
                                        @NonNull final CaptureResult partialResult) {
            final long frameNumber = partialResult.getFrameNumber();
            // The frame counts as handled only when the partial carried every needed key.
            if (frameNumber > lastFrameNumber) {
                if (processFocusResult(request, partialResult, false)) {
                    lastFrameNumber = frameNumber;
                }
            }
        }
    }
}
