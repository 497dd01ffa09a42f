// Stands for CameraX's androidx.camera.core.CameraControl (not served; the host has no camera: ProcessCameraProvider stands in for the phone's cameras).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setZoomRatio(float ratio);
}
