package com.evernote.android.bitmap.cache;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

/**
 * Hands out cache keys for lookups and takes them back, so that a lookup does not allocate a key
 * each time. A key is filled either from the object it stands for or from another key.
 */
public abstract class KeyFactory<K extends CacheKey, S> {

    private final Pools.SynchronizedPool<K> pool = new Pools.SynchronizedPool<>(20);

    /**
     * A new, blank key; prepareKey fills it before use.
     */
    protected abstract K createKey();

    /**
     * Fills newKey with the key of value.
     */
    protected abstract void prepareKey(@NonNull S value, @NonNull K newKey);

    /**
     * Fills newKey so that it equals oldKey.
     */
    protected abstract void prepareKey(@NonNull K oldKey, @NonNull K newKey);

    /**
     * A pooled key equal to the given one.
     */
    @NonNull
    public K obtainKey(@NonNull K cacheKey) {
        K key = acquire();
        prepareKey(cacheKey, key);
        return key;
    }

    /**
     * A pooled key for the given object.
     */
    @NonNull
    public K obtainKey(@NonNull S owner) {
        K key = acquire();
        prepareKey(owner, key);
        return key;
    }

    /**
     * Gives a key from obtainKey back to the pool; it must not be used afterwards.
     */
    public void release(@NonNull K cacheKey) {
        pool.release(cacheKey);
    }

    private K acquire() {
        K key = pool.acquire();
        return key != null ? key : createKey();
    }
}
