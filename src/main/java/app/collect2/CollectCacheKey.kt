/*
 * Keys bitmap cache entries by image id and display mode; as a data class, two keys are equal only
 * when both fields match.
 */
package app.collect2

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.collect.image.CollectImageMode

data class CollectCacheKey(var id: Int, var mode: CollectImageMode) : CacheKey() {

    companion object CollectCacheKeyFactory {

        @JvmStatic
        fun create(image: CollectImage, mode: CollectImageMode): CollectCacheKey {
            return CollectCacheKey(image.id, mode)
        }
    }
}
