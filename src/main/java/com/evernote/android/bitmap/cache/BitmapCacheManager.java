/*
 * Process-wide registry of BitmapCaches keyed by int id, all sharing one BitmapPool. A
 * CacheBuilder registers a new cache and then splits memory across every registered cache by
 * weight. The pool is handed out only on large heaps from KitKat on. Registration, lookup, removal
 * and evictAll all lock on the manager instance.
 */
package com.evernote.android.bitmap.cache;

import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;

public final class BitmapCacheManager {

    private static final BitmapCacheManager INSTANCE = new BitmapCacheManager();

    private final SparseArray<BitmapCache<?, ?>> caches;
    private final BitmapPool bitmapPool;

    private BitmapCacheManager() {
        caches = new SparseArray<>();
        bitmapPool = new BitmapPool();
    }

    public static BitmapCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * maxMemory is the heap limit in KB and memoryCacheSize the same limit in MB, and pooling
     * needs at least 512 MB. Example: a 256 MB heap is 262144 KB. Two caches of weight 100 each
     * get a portion of 0.5, so each gets 32768 KB for bitmaps and 16384 KB for wrappers, with no
     * pool.
     */
    private void updateCacheSizes() {
        int sum = 0;
        // Weights come from the builder's maxSize, which is always 100, so the sum is positive
        // whenever caches exist and all shares are equal.
        for (int i = caches.size() - 1; i >= 0; --i) {
            BitmapCache<?, ?> c = caches.valueAt(i);
            sum += c.getWeight();
        }

        //set a total size for all bitmaps
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        long memoryCacheSize = maxMemory / 1024;

        boolean reuseBitmaps = (memoryCacheSize >= 512) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        BitmapPool pool = reuseBitmaps ? bitmapPool : null;
        for (int i = caches.size() - 1; i >= 0; --i) {
            BitmapCache<?, ?> c = caches.valueAt(i);

            double portion = (double) c.getWeight() / (double) sum;

            //The size for bitmaps is 25% of max memory
            //The size for images is 12.5% of max memory
            int bitmapSize = (int) (maxMemory * 0.25 * portion);
            int imageSize = (int) (maxMemory * 0.125 * portion);
            c.resize(bitmapSize, imageSize, pool);
        }
    }

    public <K extends CacheKey, T extends BitmapHelperProvider<K>> CacheBuilder<K, T> newCacheBuilder(int id, @NonNull KeyFactory<K, T> keyFactory) {
        return new CacheBuilder<>(id, keyFactory);
    }

    /**
     * Unchecked cast: the type arguments must match those the cache was built with, or a
     * ClassCastException appears later where the result is used. Returns null for an unknown id.
     */
    public synchronized <K extends CacheKey, T extends BitmapHelperProvider<K>> BitmapCache<K, T> getCache(int id) {
        @SuppressWarnings("unchecked") BitmapCache<K, T> result = (BitmapCache<K, T>) caches.get(id);
        return result;
    }

    /**
     * The removed cache is emptied, so its bitmaps reach the pool if it has one. The remaining
     * caches keep their current budgets because sizes are not recomputed here.
     */
    public synchronized void removeCache(int id) {
        BitmapCache<?, ?> cache = getCache(id);
        caches.remove(id);

        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * Empties every registered cache; the caches stay registered with their budgets.
     */
    public synchronized void evictAll() {
        for (int i = caches.size() - 1; i >= 0; --i) {
            caches.valueAt(i).evictAll();
        }
    }

    /**
     * Inner class bound to the manager, so build registers into the manager's caches under the
     * manager's lock.
     */
    public final class CacheBuilder<K extends CacheKey, T extends BitmapHelperProvider<K>> {
        private final int id;
        private final KeyFactory<K, T> keyFactory;

        private int maxSize;
        private boolean reuseBitmaps;
        private boolean simulateDelay;
        private BitmapDecoder<K> decoder;

        private CacheBuilder(int id, KeyFactory<K, T> keyFactory) {
            this.id = id;
            this.keyFactory = keyFactory;

            // No setter changes maxSize, so every cache is registered with a weight of 100.
            this.maxSize = 100;
            this.reuseBitmaps = true;
        }

        public CacheBuilder<K, T> setReuseBitmaps(boolean reuseBitmaps) {
            this.reuseBitmaps = reuseBitmaps;
            return this;
        }

        public CacheBuilder<K, T> setSimulateDelay(boolean simulateDelay) {
            this.simulateDelay = simulateDelay;
            return this;
        }

        /**
         * Fails on a duplicate id or a null key factory and falls back to the rotating decoder. It
         * then rebalances every cache's budget, which shrinks the existing caches to make room.
         */
        public BitmapCache<K, T> build() {
            synchronized (BitmapCacheManager.this) {
                if (caches.indexOfKey(id) >= 0) {
                    throw new IllegalArgumentException("A cache with the id " + id + " already exists");
                } else if (keyFactory == null) {
                    throw new IllegalArgumentException("Key factory can't be null");
                }

                if (decoder == null) {
                    decoder = (BitmapDecoder<K>) BitmapDecoder.ROTATING_DECODER;
                }

                BitmapCache<K, T> result = new BitmapCache<>(keyFactory, decoder, maxSize, reuseBitmaps, simulateDelay);
                caches.put(id, result);
                updateCacheSizes();

                return result;
            }
        }
    }
}
