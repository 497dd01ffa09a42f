/*
 * Holds two shared Glide request option sets, one for general loads and one for album thumbnails.
 */
package com.evernote.android.multishotcamera.util

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obnevio.gallery.R

object GlideUtil {

    /**
     * Allows the memory cache and lets Glide choose the disk cache strategy per resource.
     */
    val options: RequestOptions = RequestOptions()
        .apply {
            skipMemoryCache(false)
            //磁盘缓存策略
            diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        }

    /**
     * Differs from options by the album placeholder drawables, the centerCrop() call and skipMemoryCache(true).
     */
    val requestOptions: RequestOptions = RequestOptions()
        .apply {
            placeholder(R.drawable.vd_album_default)
            error(R.drawable.vd_album_default)
            // Crops the image to fill the target view, and the placeholder and error drawables
            // cover loading and failed loads.
            centerCrop()
            skipMemoryCache(true)
            //磁盘缓存策略
            diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        }
}
