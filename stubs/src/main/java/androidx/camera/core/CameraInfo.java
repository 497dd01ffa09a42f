// Stands for CameraX's androidx.camera.core.CameraInfo (not served; the host has no camera).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
