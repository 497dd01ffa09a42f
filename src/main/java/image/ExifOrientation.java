/*
 * Reads a content URI's EXIF orientation tag and turns it into a clockwise rotation in degrees.
 * The fromUri factory is the only way to fill the fields, and getters expose them afterwards. The
 * input stream opened for EXIF parsing stays open and is returned by getStream, so whoever calls
 * fromUri must close it.
 */
package image;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {
    private InputStream stream;

    private ExifInterface exif;

    private int orientation;

    private int rotation;

    public static ExifOrientation fromUri(ContentResolver contentResolver, Uri imageUri) throws IOException {

        ExifOrientation ret = new ExifOrientation();

        ret.stream = contentResolver.openInputStream(imageUri);
        ret.exif = new ExifInterface(ret.stream);

        // Images with no orientation tag are treated as normal, which gives a rotation of 0.
        ret.orientation = ret.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        ret.rotation = rotationFromOrientation(ret.orientation);

        return ret;
    }

    /**
     * Only the three pure rotations map to 90, 180 or 270. Every other value, including mirrored
     * or transposed orientations, yields 0.
     */
    private static int rotationFromOrientation(int orientation) {
        if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
            return 90;
        }
        else if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
            return 180;
        }
        else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
            return 270;
        }
        return 0;
    }

    public InputStream getStream() {
        return stream;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getRotation() {
        return rotation;
    }
}
