/*
 * Supplies the bitmap cache with CollectCacheKey instances by building a blank key, then filling
 * it in place from either another key or an image.
 */
package app.collect2

import com.evernote.android.bitmap.cache.KeyFactory
import com.evernote.android.collect.image.CollectImageMode

class CollectCacheKeyProvider : KeyFactory<CollectCacheKey, CollectImage>() {

    override fun createKey(): CollectCacheKey {
        return CollectCacheKey(0, CollectImageMode.DOCUMENT)
    }

    override fun prepareKey(oldKey: CollectCacheKey, newKey: CollectCacheKey) {
        newKey.id = oldKey.id
        newKey.mode = oldKey.mode
    }

    override fun prepareKey(value: CollectImage, newKey: CollectCacheKey) {
        newKey.id = value.id
        newKey.mode = value.mode
    }

}
