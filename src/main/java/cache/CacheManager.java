package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps recently loaded bitmaps (thumbnails, downloaded images) in memory, keyed by note guid or
 * image url. The size is counted in kilobytes, up to an eighth of the heap.
 */
public final class CacheManager {

    private static CacheManager sInstance;

    private final LruCache<String, Bitmap> mCache;

    private CacheManager() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    public boolean contains(String key) {
        return mCache.get(key) != null;
    }

    public Bitmap get(String key) {
        return mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }

    /**
     * Drops the bitmap of the key, so that the next request loads it again.
     */
    public void invalidate(String key) {
        mCache.remove(key);
    }

    public void clear() {
        mCache.evictAll();
    }
}
