package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Note thumbnails shown in widgets, by note guid. The cache is made the first time a thumbnail is
 * stored, so it may not exist yet.
 */
public final class WidgetThumbnailCache {

  private static volatile LruCache<String, Bitmap> sCache;

  private WidgetThumbnailCache() {
  }

  /**
   * @return the cache, or null while no thumbnail has been stored
   */
  public static LruCache<String, Bitmap> getCache() {
    return sCache;
  }

  public static synchronized void put(String guid, Bitmap bitmap) {
    if (sCache == null) {
      // An eighth of the heap the process may use, counted in kilobytes.
      int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
      sCache = new LruCache<String, Bitmap>(maxKb) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
          return value.getByteCount() / 1024;
        }
      };
    }
    sCache.put(guid, bitmap);
  }

  /**
   * Drops every cached thumbnail.
   */
  public static void clear() {
    LruCache<String, Bitmap> cache = sCache;
    if (cache != null) {
      cache.evictAll();
    }
  }
}
