package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ThumbnailSource {
    boolean isReady();
    /**
     * Only getSize declares a checked exception; the other methods declare none.
     */
    Point getSize(Context context, Uri uri) throws Exception;
    Bitmap cropBitmap(Rect rect, int sampleSize);
    void reset();
}
