// Stands for CameraX's androidx.camera.core.CameraSelector (not served; the host has no camera: ProcessCameraProvider stands in for the phone's cameras).
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final Integer lensFacing;

    CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
