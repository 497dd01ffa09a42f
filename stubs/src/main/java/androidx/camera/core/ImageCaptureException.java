// Stands for CameraX's androidx.camera.core.ImageCaptureException (not served; the host has no camera: ProcessCameraProvider stands in for the phone's cameras).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageError, String message, Throwable cause) {
        super(message, cause);
        imageCaptureError = imageError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
