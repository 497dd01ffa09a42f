package com.evernote.android.multishotcamera.util

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obnevio.gallery.R

object GlideUtil {

    /**
     * Built once when the object loads and shared by every caller.
     */
    val options: RequestOptions = RequestOptions()
        .apply {
            g0(false)
            //磁盘缓存策略
            diskCacheStrategy(DiskCacheStrategy.e)
        }

    /**
     * Differs from options by the album placeholder drawables, the c() call and g0(true).
     */
    val requestOptions: RequestOptions = RequestOptions()
        .apply {
            X(R.drawable.vd_album_default)
            h(R.drawable.vd_album_default)
            c()
            g0(true)
            //磁盘缓存策略
            diskCacheStrategy(DiskCacheStrategy.e)
        }
}
