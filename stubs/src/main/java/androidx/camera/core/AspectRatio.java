// Stands for CameraX's androidx.camera.core.AspectRatio (not served; the host has no camera: it sizes the stand-in camera's picture, 4:3 or 16:9).
package androidx.camera.core;

public class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
