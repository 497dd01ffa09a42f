package com.evernote.android.bitmap.cache;

/**
 * Key of a bitmap cache entry. The caches are hash maps, so every key says when two are equal.
 */
public abstract class CacheKey {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
