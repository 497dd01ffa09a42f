// Stands for CameraX's androidx.camera.core.UseCase (not served; the host has no camera): what a stand-in camera is bound to.
package androidx.camera.core;

public abstract class UseCase {
    protected final int targetAspectRatio;
    protected final int targetRotation;

    UseCase(int targetAspectRatio, int targetRotation) {
        this.targetAspectRatio = targetAspectRatio;
        this.targetRotation = targetRotation;
    }
}
