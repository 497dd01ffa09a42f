/*
 * Builds a bitmap cache for collect images under id 8294, with bitmap reuse turned off and an
 * optional simulated delay.
 */
package app.collect2

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.BitmapCacheManager

class ImageCacheFactory {

    fun createCache(simulateSlowCache: Boolean): BitmapCache<CollectCacheKey, CollectImage> {
        val cacheManager = BitmapCacheManager.getInstance()
        // Removes whatever cache holds the same id first, so each call builds and registers a new
        // one.
        cacheManager.removeCache(8294)
        val cache = cacheManager.newCacheBuilder<CollectCacheKey, CollectImage>(8294, CollectCacheKeyProvider())
                .setSimulateDelay(simulateSlowCache)
                .setReuseBitmaps(false)
                .build()
        return cache
    }
}
