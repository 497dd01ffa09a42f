/*
 * Declares the camera operations a backend provides: configuring a texture view with preview and
 * JPEG sizes, starting and stopping preview, focusing, taking pictures, frame callbacks, closing
 * and releasing, most of which may throw a checked Exception. The nested CameraHolder gives static
 * read and write access to the focus state of the focus manager that CameraController supplies.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraController.CameraFacing;
import com.evernote.android.camera.CameraController.FocusCallback;
import com.evernote.android.camera.CameraController.FrameCallback;
import com.evernote.android.camera.CameraController.PictureCallback;
import com.evernote.android.camera.CameraController.ShutterCallback;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

public interface Camera2 {

    void close() throws Exception;

    void setCallback(CameraErrorHandler callback);

    void setPreviewEnabled(boolean enabled);

    void stopPreview() throws Exception;

    void addFrameCallback(FrameCallback callback) throws Exception;

    void setFocusCallback(@NonNull FocusCallback callback) throws Exception;

    CameraSettings getSettings();

    void setPreviewTexture(AutoFitTextureView textureView, SizeSupport sizeSupport);

    void startPreview(ShutterCallback shutterCallback, PictureCallback pictureCallback, boolean preLoadingEnabled) throws Exception;

    void takePicture(CameraFacing cameraFacing) throws Exception;

    void release() throws Exception;

    boolean isOpened();

    boolean autoFocus(CameraFacing cameraFacing) throws Exception;

    void configure(AutoFitTextureView textureView, SizeSupport preview, SizeSupport jpegSize) throws Exception;

    /**
     * Both public accessors delegate to the focus manager cached by getCameraInstance.
     */
    final class CameraHolder {
        private static FocusManager instance;

        /**
         * Fetches the focus manager from the CameraController singleton on the first call and
         * reuses it afterwards, so a later manager from the controller is not picked up.
         */
        private static FocusManager getCameraInstance() {
            if (CameraHolder.instance == null) {
                instance = CameraController.getInstance().getFocusManager();
            }
            return instance;
        }

        @SuppressWarnings("unused")
        public static FocusState getSettings() {
            return getCameraInstance().getFocusState();
        }

        @SuppressWarnings("unused")
        public static void setSettings(FocusState settings) {
            getCameraInstance().setFocusState(settings);
        }
    }
}
