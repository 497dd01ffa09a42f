// Stands for CameraX's androidx.camera.core.ImageCapture (not served). The host has no camera: a picture taken is the
// camera's picture (standin.camera.CameraPicture, the one a test or a run set, else one solid colour) of the target
// aspect ratio's size (4:3 is 1440x1080, 16:9 1920x1080; upright, as rotation 0 or 180, it stands 1080 wide), written
// to the output file and reported saved with the file's Uri, or failed with ERROR_FILE_IO when it can't be written,
// through the callback on the given executor.
package androidx.camera.core;

import android.net.Uri;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import standin.camera.CameraPicture;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final int flashMode;

    ImageCapture(int flashMode, int targetAspectRatio, int targetRotation) {
        super(targetAspectRatio, targetRotation);
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor,
            final OnImageSavedCallback imageSavedCallback) {
        final File file = outputFileOptions.getFile();
        int longSide = targetAspectRatio == AspectRatio.RATIO_16_9 ? 1920 : 1440;
        boolean upright = targetRotation == Surface.ROTATION_0 || targetRotation == Surface.ROTATION_180;
        IOException failed = null;
        try {
            Files.write(file.toPath(), CameraPicture.jpeg(upright ? 1080 : longSide, upright ? longSide : 1080));
        } catch (IOException e) {
            failed = e;
        }
        final IOException error = failed;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    imageSavedCallback.onError(new ImageCaptureException(ERROR_FILE_IO, "The picture can't be saved", error));
                } else {
                    imageSavedCallback.onImageSaved(new OutputFileResults(Uri.fromFile(file)));
                }
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private int flashMode = FLASH_MODE_OFF;
        private int aspectRatio = AspectRatio.RATIO_4_3;
        private int rotation;

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(flashMode, aspectRatio, rotation);
        }
    }
}
