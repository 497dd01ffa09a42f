// Stands for the picture that a phone camera's sensor takes (the host has no camera). The host's camera (its back
// camera for android.hardware.Camera and camera2) and the CameraX stand-in take this picture: the file that a test or
// a run set before the camera, or else a plain picture of the size the code asks for, one solid colour, as JPEG.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CameraPicture {
    private static volatile File picture;

    private CameraPicture() {
    }

    /** The picture the camera takes from now on; null for the plain one. */
    public static void set(File file) {
        picture = file;
    }

    /** The JPEG bytes of the picture the camera takes, width x height when it is the plain one. */
    public static byte[] jpeg(int width, int height) {
        File file = picture;
        if (file != null) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new IllegalStateException("The camera's picture can't be read: " + file, e);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 110, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
