/*
 * Holds one lazily built bitmap cache for the whole process, registered with the shared
 * BitmapCacheManager under a fixed ID. Changing the slow-cache simulation flag drops the
 * registered cache, and the next read of cachedBitmaps rebuilds it with the new delay setting.
 * clear removes the cache from the manager and evicts what the old instance still holds.
 */
package com.evernote.android.multishotcamera.magic.image

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.BitmapCacheManager

class MagicBitmapCache private constructor() {

    private var mCachedBitmaps: BitmapCache<MagicCacheKey, MagicImage>? = null

    private var mSimulateSlowCache: Boolean = false

    fun setSimulateSlowCache(mSimulateSlowCache: Boolean) {
        if (this.mSimulateSlowCache != mSimulateSlowCache) {
            this.mSimulateSlowCache = mSimulateSlowCache
            BitmapCacheManager.getInstance().removeCache(MAGIC_IMAGE_CACHE)
            mCachedBitmaps = null
        }
    }

    val cachedBitmaps: BitmapCache<MagicCacheKey, MagicImage>
        /**
         * Synchronized so two threads reading at the same time can't each build and register a
         * cache.
         */
        @Synchronized get() {
            if (mCachedBitmaps == null) {
                mCachedBitmaps = BitmapCacheManager.getInstance()
                    .newCacheBuilder(MAGIC_IMAGE_CACHE, MagicCacheKeyFactory())
                    .setSimulateDelay(mSimulateSlowCache)
                    .build()
            }
            return mCachedBitmaps!!
        }

    fun clear(){
        BitmapCacheManager.getInstance().removeCache(MAGIC_IMAGE_CACHE)
        mCachedBitmaps?.evictAll()
    }

    companion object {
        private const val MAGIC_IMAGE_CACHE = 8192

        private val INSTANCE = MagicBitmapCache()

        @JvmStatic
        fun instance():MagicBitmapCache{
            return INSTANCE
        }
    }
}
