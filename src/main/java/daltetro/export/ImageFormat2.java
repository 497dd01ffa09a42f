/*
 * Wraps a detected compress format, possibly null for unrecognized input, and maps it to a file
 * extension.
 */
package daltetro.export;

import android.graphics.Bitmap;

public class ImageFormat2 {
    private Bitmap.CompressFormat format;

    public ImageFormat2(final Bitmap.CompressFormat format) {
        this.format = format; // this can also be null
    }

    public Bitmap.CompressFormat getFormat() {
        return this.format;
    }

    /**
     * JPEG gives .jpg and PNG gives .png; null or any other format falls through to .no_extension.
     */
    public String getExtension() {
        if (this.format == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        } else if (this.format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        return ".no_extension";
    }
}
