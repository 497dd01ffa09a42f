package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {
    /**
     * Implementations may throw any exception, so callers must handle loading failures.
     */
    Bitmap loadBitmap(Context context, Uri uri) throws Exception;
}
