/*
 * Memory cache with three LRU layers under the same key: decoded Bitmaps, ImageWrappers and
 * BitmapSizes. loadBitmap tries the bitmap layer first, then fetches or builds the ImageWrapper
 * through the owner's BitmapHelper, decodes it with the BitmapDecoder at the requested minimum
 * size, and stores the result. loadBitmapAsync does the same work on the IO scheduler after a
 * synchronous cache check. Keys come from a KeyFactory: values are stored under freshly obtained
 * keys, and a key flagged temporary is handed back to the factory once a method is done with it.
 * resize later sets the budgets and the pool that receives evicted bitmaps.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.android.bitmap.BitmapSize;

import java.util.concurrent.Callable;

import logging2.TagLogger;
import io.reactivex.Maybe;
import com.evernote.util.rx.RxTransformers;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import io.reactivex.schedulers.Schedulers;

public final class BitmapCache<K extends CacheKey, S extends BitmapHelperProvider<K>> {

    private final KeyFactory<K, S> keyFactory;
    private final BitmapDecoder<K> decoder;
    /**
     * Relative share of memory, read through getWeight when BitmapCacheManager splits the heap
     * between caches.
     */
    private final int weight;
    /**
     * When false, resize drops the pool it is given, so evicted bitmaps are not recycled and
     * decodes get no pool.
     */
    private final boolean reuseBitmaps;

    private final BitmapLruCache bitmapLruCache;
    private final ImageWrapperLruCache imageWrapperLruCache;
    private final BitmapSizeLruCache sizeLruCache;

    /**
     * When true, loadBitmapAsync sleeps 500 ms before loading on a cache miss.
     */
    private final boolean simulateDelay;

    /**
     * Null until resize supplies one. It is used both by BitmapLruCache eviction and by decode
     * calls.
     */
    private BitmapPool bitmapPool;

    BitmapCache(@NonNull KeyFactory<K, S> keyFactory,
                @NonNull BitmapDecoder<K> decoder,
                int weight,
                boolean reuseBitmaps,
                boolean simulateDelay) {

        this.keyFactory = keyFactory;
        this.decoder = decoder;
        this.weight = weight;
        this.reuseBitmaps = reuseBitmaps;
        this.simulateDelay = simulateDelay;

        // Starting limits in KB as counted by the sizeOf overrides, which resize later replaces.
        // The size cache has no sizeOf, so its limit counts entries.
        bitmapLruCache = new BitmapLruCache(10000);
        imageWrapperLruCache = new ImageWrapperLruCache(5000);
        sizeLruCache = new BitmapSizeLruCache();
    }

    /**
     * Every method calls this after its last use of the key, including after taking any obtainKey
     * copy from it.
     */
    private void releaseIfNeeded(K cacheKey, boolean isTemporary) {
        if (isTemporary) {
            keyFactory.release(cacheKey);
        }
    }

    /**
     * Returns null if the request needs a larger bitmap, and the size check applies only when both
     * minimums are positive. A smaller bitmap still counts when the cached ImageWrapper shows it
     * is already the full image. Example: for a minimum of 800x600 and a cached 400x300 bitmap, it
     * is returned if the wrapper is 400x300, and null is returned if the wrapper is 1600x1200 or
     * is not cached.
     */
    private Bitmap getCachedBitmap(K decodedCacheKey, boolean isTemporary, int minWidth, int minHeight) {
        Bitmap bitmap = bitmapLruCache.get(decodedCacheKey);

        if (minWidth > 0 && minHeight > 0) {
            if (bitmap == null || bitmap.getWidth() < minWidth || bitmap.getHeight() < minHeight) {
                if (bitmap != null) {
                    // a smaller bitmap is still usable if it already has the full image size
                    ImageWrapper d = getCachedImageWrapper(obtainKey(decodedCacheKey), true);
                    releaseIfNeeded(decodedCacheKey, isTemporary);

                    if (d != null && d.getWidth() == bitmap.getWidth() && d.getHeight() == bitmap.getHeight()) {
                        return bitmap;
                    } else {
                        return null;
                    }
                } else {
                    releaseIfNeeded(decodedCacheKey, isTemporary);
                    return null;
                }
            }
        }

        releaseIfNeeded(decodedCacheKey, isTemporary);

        return bitmap;
    }

    private K obtainKey(K cacheKey) {
        return keyFactory.obtainKey(cacheKey);
    }

    private K obtainKeyFor(S owner) {
        return keyFactory.obtainKey(owner);
    }

    /**
     * Logs when the fill level enters a higher quarter of maxSize; the ratio divided by 0.25 runs
     * from 0 to 4. Example: with maxSize 10000, a size of 2400 before and 2600 after gives 0 and
     * then 1, which logs 1/4.
     */
    private <R> void putInCache(LruCache<K, R> cache, K decodedCacheKey, R value, String cacheName) {
        int sizePercent = (int) ((float) cache.size() / cache.maxSize() / 0.25f);
        cache.put(decodedCacheKey, value);
        int newSizePercent = (int) ((float) cache.size() / cache.maxSize() / 0.25f);

        if (sizePercent < newSizePercent) {
            TagLogger.info("%s cache grew to %d/4", cacheName, newSizePercent);
        }
    }

    public void putSize(K cacheKey, boolean isTemporary, BitmapSize size) {
        putInCache(sizeLruCache, obtainKey(cacheKey), size, "Size");
        releaseIfNeeded(cacheKey, isTemporary);
    }

    /**
     * Removal triggers BitmapLruCache.entryRemoved, which passes the bitmap to the pool when one
     * is set.
     */
    public void removeBitmap(K cacheKey, boolean isTemporary) {
        bitmapLruCache.remove(cacheKey);
        releaseIfNeeded(cacheKey, isTemporary);
    }

    public void removeBitmapFor(S owner) {
        removeBitmap(obtainKeyFor(owner), true);
    }

    /**
     * LruCache.resize trims least recently used entries down to the new limit, so shrinking evicts
     * at once. The size cache keeps its limit of 200.
     */
    void resize(int bitmapCache, int imageCache, BitmapPool bitmapPool) {
        this.bitmapPool = reuseBitmaps ? bitmapPool : null;

        //size in KB
        bitmapLruCache.resize(bitmapCache);
        imageWrapperLruCache.resize(imageCache);
    }

    public void evictAll() {
        bitmapLruCache.evictAll();
        imageWrapperLruCache.evictAll();
        sizeLruCache.evictAll();
    }

    /**
     * Synchronized, so loads on one cache run one at a time, including those started by
     * loadBitmapAsync. Each helper gets its own obtained key marked temporary and releases that
     * key itself, while the caller's key is released once on whichever path returns. Timing and
     * logging cover only the decode path, because a cache hit returns early.
     */
    public synchronized Bitmap loadBitmap(K cacheKey, boolean isTemporary, S owner, int minWidth, int minHeight) {
        long duration = System.currentTimeMillis();
        K decodedCacheKey = obtainKey(cacheKey);
        Bitmap bitmap = getCachedBitmap(decodedCacheKey, true, minWidth, minHeight);
        if (bitmap != null) {
            releaseIfNeeded(cacheKey, isTemporary);
            return bitmap;
        }

        ImageWrapper d = getImageWrapper(obtainKey(cacheKey), true, owner);
        if (d == null) {
            releaseIfNeeded(cacheKey, isTemporary);
            return null;
        }

        // Decoding uses the caller's key, which is still held here because it is released only
        // afterwards.
        Bitmap result = decoder.decode(cacheKey, d, minWidth, minHeight, bitmapPool);
        putBitmap(obtainKey(cacheKey), true, result);

        releaseIfNeeded(cacheKey, isTemporary);

        duration = System.currentTimeMillis() - duration;
        TagLogger.info("Loaded bitmap %s, took %d ms", cacheKey, duration);

        return result;
    }

    /**
     * Integer.MAX_VALUE minimums are positive, so a cached bitmap is returned only when the cached
     * ImageWrapper shows it is the full image; otherwise the image is decoded again.
     */
    public Bitmap getBitmap(S owner) {
        return getBitmap(owner, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public synchronized Bitmap getBitmap(S owner, int minWidth, int minHeight) {
        return loadBitmap(obtainKeyFor(owner), true, owner, minWidth, minHeight);
    }

    public Bitmap getBitmapFromCache(K cacheKey, boolean isTemporary) {
        return getCachedBitmap(cacheKey, isTemporary, -1, -1);
    }

    public Bitmap getCachedBitmapFor(S owner) {
        return getBitmapFromCache(obtainKeyFor(owner), true);
    }

    /**
     * A hit is found on the calling thread and emitted without a thread switch. On a miss the
     * callable runs loadBitmap on the IO scheduler with a new key. The caller's temporary key is
     * then released inside the callable, so only once the Maybe is subscribed.
     */
    public Maybe<Bitmap> loadBitmapAsync(final K cacheKey, final boolean isTemporary, final S owner, final int minWidth, final int minHeight) {
        Maybe<Bitmap> source;
        final K decodedCacheKey = obtainKey(cacheKey);

        Bitmap bitmap = getCachedBitmap(decodedCacheKey, true, minWidth, minHeight);
        if (bitmap != null) {
            releaseIfNeeded(cacheKey, isTemporary);
            source = Maybe.just(bitmap);
        } else {
            source = Maybe.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    if (simulateDelay) {
                        SystemClock.sleep(500);
                    }
                    Bitmap bitmap = loadBitmap(obtainKey(cacheKey), true, owner, minWidth, minHeight);
                    releaseIfNeeded(cacheKey, isTemporary);
                    return bitmap;
                }
            }).subscribeOn(Schedulers.io());
        }

        // Passes on whether the value came from the cache.
        return source.compose(RxTransformers.<Bitmap>forCachedResult(bitmap != null));
    }

    public Maybe<Bitmap> loadBitmapAsync(S owner) {
        return loadBitmapAsync(owner, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Maybe<Bitmap> loadBitmapAsync(S owner, int minWidth, int minHeight) {
        return loadBitmapAsync(obtainKeyFor(owner), true, owner, minWidth, minHeight);
    }


    /**
     * On a miss, falls back to the ImageWrapper's dimensions and caches them under a new key. The
     * first lookup uses the caller's key directly.
     */
    public BitmapSize getBitmapSize(K cacheKey, boolean isTemporary, S owner) {
        BitmapSize s = sizeLruCache.get(cacheKey);

        if (s == null) {
            ImageWrapper d = getImageWrapper(obtainKey(cacheKey), true, owner);
            if (d == null) {
                TagLogger.error("imageWrapper is null in getBitmapSize");
                releaseIfNeeded(cacheKey, isTemporary);
                return null;
            } else {
                s = new BitmapSize(d.getWidth(), d.getHeight());
                putInCache(sizeLruCache, obtainKey(cacheKey), s, "Size");
            }
        }

        releaseIfNeeded(cacheKey, isTemporary);

        return s;
    }

    public BitmapSize getCachedBitmapSize(K cacheKey, boolean isTemporary) {
        BitmapSize result = sizeLruCache.get(cacheKey);
        releaseIfNeeded(cacheKey, isTemporary);
        return result;
    }

    public BitmapSize getCachedBitmapSizeFor(S owner) {
        return getCachedBitmapSize(obtainKeyFor(owner), true);
    }

    /**
     * On a miss, owner must be non-null because its BitmapHelper builds the wrapper, and
     * putImageWrapper then also records the size. A null helper is logged and null is returned.
     */
    public ImageWrapper getImageWrapper(K cacheKey, boolean isTemporary, S owner) {
        ImageWrapper d = imageWrapperLruCache.get(cacheKey);

        if (d == null) {
            BitmapHelper bitmapHelper = owner.getBitmapHelper(cacheKey);
            if (bitmapHelper == null) {
                TagLogger.error("BitmapHelper null, can't read data, key %s, value %s", cacheKey, owner);
                releaseIfNeeded(cacheKey, isTemporary);
                return null;
            }

            d = bitmapHelper.build();
            putImageWrapper(obtainKey(cacheKey), true, d);
        }

        releaseIfNeeded(cacheKey, isTemporary);

        return d;
    }

    public ImageWrapper getImageWrapperFor(S owner) {
        return getImageWrapper(obtainKeyFor(owner), true, owner);
    }

    public ImageWrapper getCachedImageWrapper(K cacheKey, boolean isTemporary) {
        ImageWrapper d = imageWrapperLruCache.get(cacheKey);
        releaseIfNeeded(cacheKey, isTemporary);
        return d;
    }

    int getWeight() {
        return weight;
    }

    /**
     * Also fills the size cache, so a later getBitmapSize finds the size without the wrapper.
     */
    public void putImageWrapper(K cacheKey, boolean isTemporary, ImageWrapper wrapper) {
        putInCache(imageWrapperLruCache, obtainKey(cacheKey), wrapper, "ImageWrapper");
        putSize(obtainKey(cacheKey), true, new BitmapSize(wrapper.getWidth(), wrapper.getHeight()));
        releaseIfNeeded(cacheKey, isTemporary);
    }

    /**
     * Replaces the cached bitmap only when the new one is larger in at least one dimension.
     * Example: an existing 400x300 is replaced by 800x200 because the width grew, while a new
     * 400x300 is not cached over an existing 800x600. A replaced bitmap goes through entryRemoved
     * to the pool.
     */
    public void putBitmap(K cacheKey, boolean isTemporary, Bitmap bitmap) {
        Bitmap existingBitmap = bitmapLruCache.get(cacheKey);

        if (existingBitmap == null
                || existingBitmap.getWidth() < bitmap.getWidth()
                || existingBitmap.getHeight() < bitmap.getHeight()) {
            putInCache(bitmapLruCache, obtainKey(cacheKey), bitmap, "Bitmap");
        }

        releaseIfNeeded(cacheKey, isTemporary);
    }

    /**
     * Holds at most 200 sizes, counted per entry; resize never changes this limit.
     */
    private final class BitmapSizeLruCache extends LruCache<K, BitmapSize> {
        public BitmapSizeLruCache() {
            super(200);
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, BitmapSize oldValue, BitmapSize newValue) {
            if (oldValue != null) {
                TagLogger.info("BitmapSize removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            } else {
                TagLogger.info("BitmapSize removed, evicted %b, %s, old size null", evicted, key);
            }
        }
    }

    private final class ImageWrapperLruCache extends LruCache<K, ImageWrapper> {

        public ImageWrapperLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, ImageWrapper oldValue, ImageWrapper newValue) {
            if (oldValue != null) {
                TagLogger.info("ImageWrapper removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            } else {
                TagLogger.info("ImageWrapper removed, evicted %b, %s, old wrapper null", evicted, key);
            }
        }

        /**
         * Weight is the encoded data in whole KB, so 1500 bytes counts 1 and anything under 1024
         * bytes counts 0. Missing data counts 1.
         */
        @Override
        protected int sizeOf(K cacheKey, ImageWrapper image) {
            byte[] bytes = image.getData();
            if (bytes == null) {
                return 1;
            } else {
                return bytes.length / 1024;
            }
        }
    }

    private final class BitmapLruCache extends LruCache<K, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
            // Runs on eviction, removal and replacement, so every bitmap leaving the cache is
            // offered to the pool. BitmapPool.release keeps only mutable bitmaps.
            if (oldValue != null) {
                if (bitmapPool != null) {
                    bitmapPool.release(oldValue);
                }

                TagLogger.info("Bitmap removed, evicted %b, %s, size %dx%d, config %s",
                        evicted, key, oldValue.getWidth(), oldValue.getHeight(), oldValue.getConfig());
            } else {
                TagLogger.info("Bitmap removed, evicted %b, %s, old bitmap null", evicted, key);
            }
        }

        @Override
        protected int sizeOf(K key, Bitmap value) {
            // Estimates size in KB as pixels/1024 times bytes per pixel, and a null config counts
            // as ARGB_8888. Example: 1024x768 ARGB_8888 gives 768 * 4 = 3072 KB. Configs not
            // listed in the switch keep the 1-byte count.
            int result = (value.getWidth() * value.getHeight()) / 1024;

            Bitmap.Config config = value.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            switch (config) {
                case RGB_565:
                    result *= 2;
                    break;
                case ARGB_8888:
                    result *= 4;
                    break;
                case ALPHA_8:
                    result *= 1;
                    break;
                case ARGB_4444:
                    result *= 2;
                    break;
            }

            return result;
        }
    }
}
