/*
 * Supplies the slogan bitmap, either from a URL held in remote config or from a bundled drawable.
 * getSlogan (callback) and getSloganSync (blocking) walk the same chain. If there is no config or
 * no URL for the current language, they return the local drawable. Otherwise they try the
 * in-memory bitmap for that language, then a copy in the temp directory named from the URL, and
 * finally a Glide download copied into that file. Both paths share the two in-memory fields, so a
 * bitmap loaded by one is reused by the other.
 */
package com.evernote.android.multishotcamera.magic

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import cache.CacheFileNames
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtil
import com.evernote.util.ServiceLocator
import config.ConfigManager
import com.bumptech.glide.load.DataSource
import org.json.JSONObject
import com.bumptech.glide.request.target.Target
import java.io.File
import java.util.concurrent.TimeUnit

object SloganHelper {
    const val TAG = "SloganHelper"

    private const val SCANNER_SLOGAN_ICON = "scanner_slogan_icon"

    /**
     * In-memory cache per language. It stays null when decoding fails, so the next call decodes
     * the file again.
     */
    private var mZHSloganIcon: Bitmap? = null // 中文标语的图片(2x)
    private var mENSloganIcon: Bitmap? = null // 英文标语的图片(2x)

    /**
     * The resource must be a BitmapDrawable or the cast throws. LocaleUtil.isChinese picks the
     * language.
     */
    private fun getLocalSloganBitmap(resources: Resources): Bitmap {
        return (resources.getDrawable(
            if (LocaleUtil.isChinese())
                R.drawable.amsc_water_slogan_china
            else
                R.drawable.amsc_water_slogan_english
        ) as BitmapDrawable).bitmap
    }

    private fun getSloganIconFromApollo(): String {
        return ConfigManager.getInstance().getValue(SCANNER_SLOGAN_ICON, "")
    }

    /**
     * 从标语json中解析对应的网络图片url
     */
    private fun getSloganIconUrl(content: String): String? {
        // Expects JSON like {"2x":{"zh":url,"en":url}}. A missing key gives an empty string and a
        // missing "2x" gives null; callers treat both as blank and use the local drawable.
        // Malformed JSON throws JSONException to the caller.
        val obj = JSONObject(content).optJSONObject("2x")

        return if (LocaleUtil.isChinese()) obj?.optString("zh") else obj?.optString("en")
    }

    /**
     * The callback runs at once on a cache hit, or later from the Glide listener after a download.
     * A null back skips notification but still downloads.
     */
    fun getSlogan(resources: Resources, back: CallBack?) {

        val getContent = getSloganIconFromApollo()
        if (TextUtils.isEmpty(getContent)) {
            back?.onResourceReady(getLocalSloganBitmap(resources))
            return
        }

        val sloganIconUrl = getSloganIconUrl(getContent)
        Log.i(TAG, "getSlogan: sloganIconUrl = $sloganIconUrl")

        if (sloganIconUrl.isNullOrBlank()) {
            back?.onResourceReady(getLocalSloganBitmap(resources))
            return
        }

        val sloganIcon = if (LocaleUtil.isChinese()) mZHSloganIcon else mENSloganIcon
        if (sloganIcon != null) {
            back?.onResourceReady(sloganIcon)
            return
        }

        // The file name comes from CacheFileNames.fromUrl, so a new URL in config means a new file
        // and a fresh download.
        val f = File(
            ServiceLocator.file().getTempDirectory(), CacheFileNames.fromUrl(
                sloganIconUrl
            )
        )
        if (f.exists()) {
            if (LocaleUtil.isChinese()) {
                // decodeFile returns null for an unreadable file, and the callback then receives
                // null.
                mZHSloganIcon = BitmapFactory.decodeFile(f.path)
                back?.onResourceReady(mZHSloganIcon)
            } else {
                mENSloganIcon = BitmapFactory.decodeFile(f.path)
                back?.onResourceReady(mENSloganIcon)
            }
            return
        }

        val glideInstance: RequestManager = Glide.with(Evernote.getAppContext())

        val userStickerDownloadBuilder: RequestBuilder<File> = glideInstance.downloadOnly()
        userStickerDownloadBuilder.listener(object : RequestListener<File> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<File>,
                isFirstResource: Boolean
            ): Boolean {
                // A download failure falls back to the bundled drawable.
                back?.onResourceReady(getLocalSloganBitmap(resources))
                return false
            }

            override fun onResourceReady(
                resource: File?,
                model: Any,
                target: Target<File>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {

                if (resource == null) {
                    back?.onResourceReady(getLocalSloganBitmap(resources))
                } else {
                    val stickerFileNew = File(
                        ServiceLocator.file().getTempDirectory(), CacheFileNames.fromUrl(sloganIconUrl)
                    )

                    // Copies the file out of Glide's cache into the temp directory, so later calls
                    // take the f.exists() branch.
                    FileUtils2.copyFile(resource, stickerFileNew)
                    if (LocaleUtil.isChinese()) {
                        mZHSloganIcon = BitmapFactory.decodeFile(stickerFileNew.path)
                        back?.onResourceReady(mZHSloganIcon)
                    } else {
                        mENSloganIcon = BitmapFactory.decodeFile(stickerFileNew.path)
                        back?.onResourceReady(mENSloganIcon)
                    }
                }

                // Returning true tells Glide that the listener handled the resource.
                return true
            }
        })

        userStickerDownloadBuilder.load(sloganIconUrl)
        userStickerDownloadBuilder.submit()


    }

    /**
     * Receives the slogan bitmap, or null when the cached file cannot be decoded.
     */
    interface CallBack {
        fun onResourceReady(bitmap: Bitmap?)
    }

    /**
     * Uses the same precedence as getSlogan but returns the bitmap directly. The download blocks
     * the calling thread for up to 4000 ms.
     */
    fun getSloganSync(resources: Resources): Bitmap? {

        val getContent = getSloganIconFromApollo()
        if (TextUtils.isEmpty(getContent)) {
            return getLocalSloganBitmap(resources)
        }

        val sloganIconUrl = getSloganIconUrl(getContent)
        Log.i(TAG, "getSlogan: sloganIconUrl = $sloganIconUrl")

        if (sloganIconUrl.isNullOrBlank()) {
            return getLocalSloganBitmap(resources)
        }

        val sloganIcon = if (LocaleUtil.isChinese()) mZHSloganIcon else mENSloganIcon
        if (sloganIcon != null) {
            return sloganIcon
        }

        val f = File(
            ServiceLocator.file().getTempDirectory(), CacheFileNames.fromUrl(
                sloganIconUrl
            )
        )

        if (f.exists()) {
            return if (LocaleUtil.isChinese()) {
                BitmapFactory.decodeFile(f.path).also {
                    mZHSloganIcon = it
                }
            } else {
                BitmapFactory.decodeFile(f.path).also {
                    mENSloganIcon = it
                }
            }
        }

        val glideInstance: RequestManager = Glide.with(Evernote.getAppContext())

        val userStickerDownloadBuilder: RequestBuilder<File> = glideInstance.downloadOnly()
        userStickerDownloadBuilder.load(sloganIconUrl)
        // Future.get throws on timeout or load failure rather than returning null, so those cases
        // propagate instead of reaching the fallback.
        val downloadedFile: File = userStickerDownloadBuilder.submit()
            .get(4000, TimeUnit.MILLISECONDS) ?: return getLocalSloganBitmap(resources)

        val stickerFileNew = File(
            ServiceLocator.file().getTempDirectory(), CacheFileNames.fromUrl(sloganIconUrl)
        )

        FileUtils2.copyFile(downloadedFile, stickerFileNew)
        return if (LocaleUtil.isChinese()) {
            BitmapFactory.decodeFile(stickerFileNew.path).also {
                mZHSloganIcon = it
            }
        } else {
            BitmapFactory.decodeFile(stickerFileNew.path).also {
                mENSloganIcon = it
            }
        }
    }

}
