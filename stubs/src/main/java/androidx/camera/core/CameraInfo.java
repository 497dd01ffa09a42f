// Stands for CameraX's androidx.camera.core.CameraInfo (not served; the host has no camera: ProcessCameraProvider stands in for the phone's cameras).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
