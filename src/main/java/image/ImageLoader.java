/*
 * Loads a bitmap from a URI, signalling read failures with IOException.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface ImageLoader {
    Bitmap loadBitmap(Uri uri) throws IOException;
}
