/*
 * Adapts the legacy android.hardware.Camera API to the Camera2 interface. The constructor scans
 * the device for the first back and front camera ids. takePicture opens the camera for a facing
 * and builds its settings wrapper, and it must run before configure, startPreview,
 * addFrameCallback, setFocusCallback or close, which all use the open camera. configure applies
 * sizes and orientation and starts the preview. startPreview captures a JPEG and then restarts the
 * preview with the stored texture and sizes. Focus progress is published through the shared state
 * in Camera2.CameraHolder.
 */
package camera.legacy;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.annotation.NonNull;

import app.camera.testing.LegacyTestCamera;

import helper.OrientationHelper;

import com.evernote.android.camera.Camera2;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraErrorHandler;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class CameraV1Controller implements Camera2 {

    /**
     * The two buffers handed to the camera for preview frames while a frame callback is set; null
     * otherwise.
     */
    private byte[][] previewBuffers;
    /**
     * Indexed by camera id; an entry is null when reading that camera's info failed.
     */
    private Camera.CameraInfo[] cameraInfos;
    /**
     * The first camera id found with each facing, or -1 when the device has none.
     */
    private int backCameraId;
    private int frontCameraId;
    /**
     * Id of the open camera; release sets it to -1, and setPreviewTexture skips its work while it
     * is -1.
     */
    private int currentCameraId;
    /**
     * Set by setPreviewEnabled; when true, createCameraWrapper builds a LegacyTestCamera instead
     * of a LegacyCameraSettings.
     */
    private boolean useLegacySettings;
    /**
     * The last texture and sizes given to configure, reused to restart the preview after a
     * capture.
     */
    private AutoFitTextureView previewTexture;
    private SizeSupport previewSize;
    private SizeSupport pictureSize;
    private LegacyCameraSettings settings;
    private CameraErrorHandler listener;
    /**
     * Null until takePicture opens a camera and again after release.
     */
    private Camera camera;

    /**
     * The context is unused; cameras are scanned here so both facing ids are ready before any
     * open.
     */
    public CameraV1Controller(Context context) {
        findCameras();
    }

    @Override
    public void setCallback(CameraErrorHandler listener) {
        this.listener = listener;
    }

    /**
     * Captures a JPEG rather than starting a preview; the legacy API stops the preview for a
     * capture, which is why the picture callback reconfigures it.
     */
    @Override
    public void startPreview(final CameraController.ShutterCallback shutterCallback, final CameraController.PictureCallback captureCallback, boolean forcePicture) throws Exception {
        Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                CameraController.ShutterCallback shutterCb = shutterCallback;
                if (shutterCb != null) {
                    shutterCb.onShutter();
                }
            }
        };

        Camera.PictureCallback callback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // resume the preview
                try {
                    TagLogger.debug("Resume preview after taking a picture");
                    CameraV1Controller.this.configure(previewTexture, previewSize, pictureSize);
                } catch (Exception e) {
                    TagLogger.error("Could not resume preview after picture taken", e);
                }

                // -1 marks a size that could not be read from the camera parameters.
                int width = -1;
                int height = -1;
                try {
                    Camera.Parameters params = camera.getParameters();
                    Camera.Size size = params.getPictureSize();
                    width = size.width;
                    height = size.height;
                } catch (Exception e) {
                    TagLogger.error(e);
                }

                // Use the JPEG size from the controller if we have no size yet
                if (width <= 0 && height <= 0 && CameraController.getInstance().getJpegSize() != null) {
                    SizeSupport size = CameraController.getInstance().getJpegSize();
                    width = size.getWidth();
                    height = size.getHeight();
                }

                // Data is passed on only with a positive size; otherwise it is dropped with a
                // warning.
                if (captureCallback != null && width > 0 && height > 0) {
                    captureCallback.onPictureTaken(data, width, height);
                } else if (captureCallback != null) {
                    TagLogger.warn("picture size is invalid");
                }
            }
        };

        TagLogger.debug("takePicture, shutterCallback %s, captureCallback %s", shutterCallback, captureCallback);

        // The shutter wrapper is only handed to the camera when CameraUtils.isSoundEnabled()
        // reports true.
        Camera.ShutterCallback shutterCallbackToSet = CameraUtils.isSoundEnabled() ? shutter : null;
        // No raw callback is requested; only the JPEG callback receives data.
        camera.takePicture(shutterCallbackToSet, null, callback);
        TagLogger.debug("takePicture finished");
    }

    @Override
    public void close() {
        // Does not release the camera; cancelAutoFocus lets a continuous focus mode resume its own
        // scanning.
        camera.cancelAutoFocus();

        // fix focus mode
        CameraSettings.FocusMode focusMode = settings.getFocusMode();
        // In continuous modes a locked state becomes its passive form, e.g. FOCUSED_LOCKED to
        // FOCUSED_PASSIVE; other states stay unchanged.
        if (focusMode == CameraSettings.FocusMode.CONTINUOUS_PICTURE || focusMode == CameraSettings.FocusMode.CONTINUOUS_VIDEO) {
            FocusState focusState = Camera2.CameraHolder.getSettings();
            if (focusState == FocusState.FOCUSED_LOCKED) {
                Camera2.CameraHolder.setSettings(FocusState.FOCUSED_PASSIVE);
            } else if (focusState == FocusState.UNFOCUSED_LOCKED) {
                Camera2.CameraHolder.setSettings(FocusState.UNFOCUSED_PASSIVE);
            }
        }
    }
    @Override
    public boolean isOpened() {
        // Reports true whether or not a camera is open.
        return true;
    }
    @Override
    public void setFocusCallback(@NonNull final CameraController.FocusCallback callback) {
        Camera2.CameraHolder.setSettings(FocusState.SCAN);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Camera2.CameraHolder.setSettings(success ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED);
                callback.onFocus(success, false);
            }
        });
    }

    @Override
    public void configure(AutoFitTextureView previewTexture, SizeSupport previewSize, SizeSupport pictureSize) throws Exception {
        setPreviewTexture(previewTexture, previewSize);
        TagLogger.debug("Start preview - getParameters");
        Camera.Parameters parameters = camera.getParameters();
        boolean previewChanged = applySize(parameters, previewSize, true);
        boolean pictureChanged = applySize(parameters, pictureSize, false);

        // Parameters are written back only when at least one size was actually changed in them.
        if (previewChanged | pictureChanged) {
            TagLogger.debug("Start preview - setParameters");
            camera.setParameters(parameters);
        } else {
            TagLogger.debug("Didn't change sizes, skipping set parameters");
        }

        TagLogger.debug("Start preview - setJpegOrientation");
        // The JPEG orientation is refreshed on every call, so captures follow the current device
        // orientation.
        settings.edit().setJpegOrientation(CameraUtils.getCameraOrientation()).applyAsync();

        SurfaceTexture surfaceTexture = previewTexture.getSurfaceTexture();
        TagLogger.debug("Start preview - setPreviewTexture %s", surfaceTexture);
        camera.setPreviewTexture(surfaceTexture);

        TagLogger.debug("Start preview - startPreview");
        camera.startPreview();
        // Stored only after startPreview succeeds, so a failed configure keeps the previous
        // values.
        this.previewTexture = previewTexture;
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
    }
    @Override
    public void takePicture(CameraController.CameraFacing cameraFacing) throws Exception {
        final int cameraId = getCameraId(cameraFacing);
        camera = Camera.open(cameraId);
        currentCameraId = cameraId;
        settings = createCameraWrapper(cameraId);
        // Camera errors are mapped to listener error types by handleCameraError.
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                handleCameraError(error);
            }
        });
        camera.setAutoFocusMoveCallback(new AutoFocusMovingListener());
    }

    @Override
    public CameraSettings getSettings() {
        return settings;
    }
    @Override
    public void setPreviewTexture(final AutoFitTextureView textureView, final SizeSupport previewSize) {
        // Nothing happens unless a camera is open.
        Camera localCamera = camera;
        int localCameraOrient = currentCameraId;

        if (localCameraOrient != -1 && localCamera != null) {
            int degrees = computeDisplayOrientation(localCameraOrient);
            TagLogger.debug("transformPreview - setDisplayOrientation %d", degrees);
            camera.setDisplayOrientation(degrees);

            // The transform is computed here and applied via post on the view's UI thread.
            final Matrix matrix = CameraUtils.getPreviewTransform(textureView, previewSize);

            textureView.post(new Runnable() {
                @Override
                public void run() {
                    textureView.setTransform(matrix);
                }
            });
        }
    }

    @Override
    public void addFrameCallback(CameraController.FrameCallback frameCallback) throws Exception {
        // Buffers are queued first because a buffered preview callback only receives frames into
        // buffers already added.
        if (frameCallback != null) {
            allocatePreviewBuffers();
            camera.setPreviewCallbackWithBuffer(new PreviewFrameForwarder(frameCallback));
        } else {
            // Clearing the callback also drops the buffers.
            camera.setPreviewCallbackWithBuffer(null);
            previewBuffers = null;
        }
    }

    @Override
    public boolean autoFocus(CameraController.CameraFacing facing) throws Exception {
        int id = getCameraId(facing);
        return id >= 0;
    }

    @Override
    public void stopPreview() throws Exception {
        previewTexture = null;
        camera.stopPreview();
    }

    @Override
    public void release() throws Exception {
        // The finally block resets the fields even if release throws, so the controller never
        // keeps a released camera.
        try {
            final Camera localCamera = camera;
            if (localCamera != null) {
                localCamera.release();
            }
        } finally {
            camera = null;
            currentCameraId = -1;
            settings = null;
        }
    }

    /**
     * Reads the camera field, so it must run after the camera is opened; the info entry is null
     * for a camera whose info could not be read.
     */
    protected LegacyCameraSettings createCameraWrapper(int id) throws Exception {
        if (useLegacySettings) {
            return new LegacyTestCamera(camera, cameraInfos[id]);
        }
        return new LegacyCameraSettings(camera, cameraInfos[id]);
    }

    /**
     * Two nulls match, one null never matches, otherwise width and height must both be equal.
     */
    private static boolean sizesMatch(Camera.Size s, SizeSupport s2) {
        if (s == null && s2 == null) {
            return true;
        } else if (s != null && s2 != null) {
            return s.width == s2.getWidth() && s.height == s2.getHeight();
        } else {
            return false;
        }
    }

    /**
     * Front cameras are mirrored, so the sum is negated: orientation 270 with rotation 90 gives
     * (270+90)%360=0, then 0. Back camera 90 with rotation 270 gives (90-270+360)%360=180.
     */
    private int computeDisplayOrientation(int cameraId) {
        int displayRotationDegree = OrientationHelper.getRotation();

        if (cameraId == frontCameraId) {
            int displayOrientation = (cameraInfos[cameraId].orientation + displayRotationDegree) % 360;
            return (360 - displayOrientation) % 360;
        }
        return (cameraInfos[cameraId].orientation - displayRotationDegree + 360) % 360;
    }

    /**
     * May return -1 when no camera of that facing exists; any other facing throws
     * IllegalArgumentException.
     */
    private int getCameraId(CameraController.CameraFacing cameraFacing) {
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
     * Unknown errors are reported as non-recoverable, a dead media server as recoverable, and any
     * other code is ignored; without a listener it is only logged.
     */
    private void handleCameraError(int error) {
        if (error == Camera.CAMERA_ERROR_UNKNOWN) {
            if (listener != null) {
                listener.reportError(CameraErrorHandler.CameraErrorType.NON_RECOVERABLE);
            } else {
                TagLogger.error("CAMERA_ERROR_UNKNOWN");
            }
        } else if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            if (listener != null) {
                listener.reportError(CameraErrorHandler.CameraErrorType.RECOVERABLE);
            } else {
                TagLogger.error("CAMERA_ERROR_SERVER_DIED");
            }
        }
    }

    /**
     * Buffer length comes from the current preview size and format; two buffers let the camera
     * fill one while the callback holds the other.
     */
    private void allocatePreviewBuffers() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        int bufferLength = CameraUtils.getImageBufferSize(size.width, size.height, params.getPreviewFormat());

        previewBuffers = new byte[2][];

        for (int i = 0; i < previewBuffers.length; i++) {
            previewBuffers[i] = new byte[bufferLength];
            camera.addCallbackBuffer(previewBuffers[i]);
        }
    }

    /**
     * Only the first camera of each facing is kept: for back, back, front, back is 0 and front is
     * 2.
     */
    private void findCameras() {
        backCameraId = -1;
        frontCameraId = -1;

        List<Camera.CameraInfo> availableCameras = new ArrayList<Camera.CameraInfo>();

        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = null;

            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
            } catch (Exception e) {
                TagLogger.error(e);
                // A null placeholder keeps each list index equal to its camera id.
                availableCameras.add(null);
                continue;
            }

            availableCameras.add(cameraInfo);

            switch (cameraInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    if (backCameraId == -1) {
                        backCameraId = i;
                    }
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    if (frontCameraId == -1) {
                        frontCameraId = i;
                    }
                    break;
            }
        }

        cameraInfos = availableCameras.toArray(
                new Camera.CameraInfo[availableCameras.size()]);
    }

    /**
     * Returns true only when the current size differs and the requested size is among the
     * supported ones; an equal size gives false because nothing needs changing.
     */
    private boolean hasMatchingSize(SizeSupport setSize, Camera.Size currentSize, List<Camera.Size> availableSizes, String name) {
        if (sizesMatch(currentSize, setSize)) {
            TagLogger.debug("Current %s size is equal %s", name, setSize);
            return false;
        } else {
            TagLogger.debug("Current %s size %dx%d is different", name, currentSize.width, currentSize.height);

            boolean found = false;
            // check if the selected size is available in the current parameters
            for (Camera.Size size : availableSizes) {
                if (sizesMatch(size, setSize)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                TagLogger.debug("Found matching %s size", name);
            } else {
                TagLogger.debug("Didn't find matching %s size", name);
            }

            return found;
        }
    }

    /**
     * Writes only into params; the caller must still call setParameters, and the return value says
     * whether a size was set.
     */
    private boolean applySize(Camera.Parameters params, SizeSupport setSize, boolean preview) {
        String name = preview ? "preview" : "picture";
        TagLogger.debug("Set size %s", name);

        boolean hasMatch = preview ? hasMatchingSize(setSize, params.getPreviewSize(), params.getSupportedPreviewSizes(), name)
                : hasMatchingSize(setSize, params.getPictureSize(), params.getSupportedPictureSizes(), name);

        if (hasMatch) {
            TagLogger.debug("Setting %s size %s", name, setSize);

            if (preview) {
                params.setPreviewSize(setSize.getWidth(), setSize.getHeight());
            } else {
                params.setPictureSize(setSize.getWidth(), setSize.getHeight());
            }

            return true;
        } else {
            TagLogger.debug("Skip setting %s size", name);
        }

        return false;
    }

    /**
     * Takes effect when takePicture next creates the settings wrapper.
     */
    public void setPreviewEnabled(boolean useLegacySettings) {
        this.useLegacySettings = useLegacySettings;
    }


    /**
     * Updates the focus state only on transitions; moving starts false, so an initial stop report
     * is ignored.
     */
    private final class AutoFocusMovingListener implements Camera.AutoFocusMoveCallback {
        private boolean moving;

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            if (moving != start) {
                moving = start;

                if (start) {
                    Camera2.CameraHolder.setSettings(FocusState.SCAN);
                } else {
                    Camera2.CameraHolder.setSettings(FocusState.FOCUSED_PASSIVE);
                }
            }
        }
    }

    /**
     * Reads the preview size and format once, on the first frame, and reuses them for later
     * frames.
     */
    private final class PreviewFrameForwarder implements Camera.PreviewCallback {

        private final CameraController.FrameCallback frameCallback;

        private int previewWidth;
        private int previewHeight;
        private int previewFormat;

        /**
         * Counts failed parameter reads and is never reset.
         */
        private int errorCount;

        private PreviewFrameForwarder(CameraController.FrameCallback frameCallback) {
            this.frameCallback = frameCallback;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                // If the read fails the frame is skipped, but the buffer is still returned below.
                if (previewWidth <= 0 || previewHeight <= 0) {
                    if (!updatePreviewParams(camera)) {
                        return;
                    }
                }

                frameCallback.onFrame(data, previewWidth, previewHeight, previewFormat);

            } finally {
                // Returning the buffer keeps the pool of two filled; it sits in finally so a
                // skipped or throwing frame does not stop the preview frames.
                CameraV1Controller.this.camera.addCallbackBuffer(data);
            }
        }

        private boolean updatePreviewParams(Camera camera) {
            Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (Exception e) {
                TagLogger.error(e);

                // The first two failures are only logged; the third and each later one report a
                // non-recoverable error.
                if (++errorCount >= 3) {
                    handleCameraError(Camera.CAMERA_ERROR_UNKNOWN);
                }

                return false;
            }

            // Cached for the forwarder's lifetime; a new forwarder is only made by
            // addFrameCallback.
            Camera.Size size = params.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            previewFormat = params.getPreviewFormat();

            return true;
        }
    }
}
