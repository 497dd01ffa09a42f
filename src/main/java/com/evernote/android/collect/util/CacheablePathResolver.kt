/*
 * Wraps another UriPathResolver and memoises its results in an LRU cache of cacheSize entries,
 * with 16 as the default. A null result is wrapped in an AtomicReference, so it is cached like any
 * other result, and the wrapped resolver is not asked again for that Uri while the entry stays in
 * the cache.
 */
package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.UriPathResolver
import java.util.concurrent.atomic.AtomicReference

class CacheablePathResolver(
    private val resolver: UriPathResolver,
    private val cacheSize: Int = 16
) : UriPathResolver {
    private val cache: LruCache<Uri, AtomicReference<String>> = object : LruCache<Uri, AtomicReference<String>>(cacheSize) {
        override fun create(key: Uri): AtomicReference<String> {
            return AtomicReference(resolver.resolvePath(key))
        }
    }

    override fun resolvePath(uri: Uri): String? {
        // On a cache miss, LruCache calls create above and stores the new holder, so the lookup
        // returns a non-null holder even when the path is null.
        return cache[uri]!!.get()
    }
}
