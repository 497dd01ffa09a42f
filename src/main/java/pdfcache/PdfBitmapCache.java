package pdfcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps rendered thumbnails by document and page, up to an eighth of the memory the app may use.
 */
public class PdfBitmapCache {
    private final LruCache<String, Bitmap> cache;

    public PdfBitmapCache(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    private static String keyFor(Object document, int page) {
        return System.identityHashCode(document) + ":" + page;
    }

    public Bitmap getBitmap(Object document, int page) {
        return cache.get(keyFor(document, page));
    }

    public void putBitmap(Object document, int page, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(keyFor(document, page), bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
