package pdfcache;

import android.graphics.Bitmap;

/**
 * A page bitmap handed between the PDF renderer, the page pool and the page views.
 */
public class CacheEntry {
    private Bitmap bitmap;

    public CacheEntry() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
