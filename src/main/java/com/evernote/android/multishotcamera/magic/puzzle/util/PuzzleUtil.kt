/*
 * Loads puzzle images as downsampled, filtered bitmaps, keeps them in a memory-bounded LRU cache,
 * and maps page sizes to PDF formats. Decode options come either from reading the file's bounds or
 * from original dimensions already stored on the PuzzleImageInfo, and in both cases the sample
 * size is set against the screen size. getBitmapByOptions then decodes the file and applies the
 * image's filter. getBitmap reuses a cached entry only when its options equal the info's current
 * bitmapOptions, while getFocusBitmap never touches the cache and keeps its options in
 * fullScreenBitmapOptions.
 */
package com.evernote.android.multishotcamera.magic.puzzle.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Log
import androidx.collection.LruCache
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.pdf.PdfFormat
import com.evernote.ui.helper.AppHelper
import com.obnevio.filterimage.FilterProcessor
import com.obnevio.filterimage.FilterTypeBean
import app.logging.LogForest
import kotlin.math.sqrt

object PuzzleUtil {

    /**
     * Screen bounds used by calculateInSampleSize; changing them alters sample sizes for later
     * decodes only.
     */
    var mScreenWidth: Int = AppHelper.getScreenWidthPixels().toInt()
    var mScreenHeight: Int = AppHelper.getScreenHeightPixels().toInt()
    private val bitmapCache: LruCache<Image, BitmapHolder>
    /**
     * Cache budget in bytes, a tenth of the max heap; a 512 MB heap gives about 51 MB.
     */
    var BITMAP_CACHE_SIZE: Int = run {
        val maxMemory = Runtime.getRuntime().maxMemory()
        val finalMemory = (maxMemory / 10).toInt()
        logInfo { "final memory:${finalMemory / 1024 / 1024}" }
        finalMemory
    }

    /**
     * Property initializers run in declaration order before this block, so BITMAP_CACHE_SIZE must
     * stay declared above it.
     */
    init {
        BITMAP_CACHE_SIZE.let {
            bitmapCache = object : LruCache<Image, BitmapHolder>(it) {
                override fun entryRemoved(evicted: Boolean, key: Image, oldValue: BitmapHolder, newValue: BitmapHolder?) {
                    logInfo { "entryRemoved bitmap" }
                    super.entryRemoved(evicted, key, oldValue, newValue)
                }
                // Reports bytes so entries are measured in the same unit as the byte budget; a
                // holder with a null bitmap costs nothing.
                override fun sizeOf(key: Image, bitmapHolder: BitmapHolder): Int {
                    val bitmap = bitmapHolder.bitmap
                    val allocationByteCount = bitmap?.allocationByteCount ?: 0
                    logInfo { "bitmap:$bitmap,allocationByteCount:${(bitmap?.allocationByteCount?.toFloat() ?: 0F) / 1024 / 1024}" }
                    return allocationByteCount
                }
            }
        }
    }


    /**
     * With needReloadBitmap, new options are built, stored on imageInfo and cached with the
     * result; otherwise imageInfo.bitmapOptions must already be set, or the non-null assertions
     * below throw.
     */
    fun getBitmap(imageInfo: PuzzleImageInfo, reqWidth: Int = 0, reqHeight: Int = 0, needReloadBitmap: Boolean = false): Bitmap? {
        var bitmap: Bitmap? = null
        if (needReloadBitmap) {
            logInfo { "getBitmap needReload createBitmap" }
            val options =
                    if (imageInfo.originBitmapWidth != 0 && imageInfo.originBitmapHeight != 0) {
                        getBitmapOptionsWithoutMeasure(imageInfo.originBitmapWidth, imageInfo.originBitmapHeight, reqWidth, reqHeight)
                    } else {
                        getBitmapOptions(MagicFileHelper.getImageToShow(imageInfo.image).path, reqWidth, reqHeight)
                    }
            imageInfo.bitmapOptions = options
            bitmap = getBitmapByOptions(imageInfo, options)
            // A failed decode is cached too, as a holder with a null bitmap.
            putBitmapCache(imageInfo.image, options, bitmap)
        } else {
            val bitmapHolder = bitmapCache.get(imageInfo.image)
            // A hit needs matching options, so an entry decoded at another sample size is decoded
            // again and replaced.
            if (bitmapHolder != null && imageInfo.bitmapOptions == bitmapHolder.options) {
                logInfo { "getBitmap hasCache" }
                bitmap = bitmapHolder.bitmap
            } else {
                logInfo { "getBitmap nocache createBitmap" }
                bitmap = getBitmapByOptions(imageInfo, imageInfo.bitmapOptions!!)
                putBitmapCache(imageInfo.image, imageInfo.bitmapOptions!!, bitmap)
            }
        }
        return bitmap
    }

    fun getBitmapByOptions(imageInfo: PuzzleImageInfo, options: BitmapFactory.Options): Bitmap? {
        return try {
            // Options built by getBitmapOptions still have bounds-only set, which would yield no
            // pixels; mutability lets the filter work on the decoded bitmap.
            options.inJustDecodeBounds = false
            options.inMutable = true
            val resultBitmap = BitmapFactory.decodeFile(MagicFileHelper.getImageToShow(imageInfo.image).path, options)
            val newBitmap = FilterProcessor.applyFilter(resultBitmap, FilterTypeBean(imageInfo.image.filterType, imageInfo.image.filterProgress))
            logInfo { "getBitmapFromFile result bitmapW:${newBitmap?.width},bitmapH:${newBitmap?.height},location::${(newBitmap?.allocationByteCount?.toFloat() ?: 0f) / 1024 / 1024}" }
            newBitmap
        } catch (e: Throwable) {
            logError { "getBitmapByOptions exception:$e" }
            null
        }
    }

    fun getBitmapOptions(filePath: String, reqWidth: Int, reqHeight: Int): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // Fills only outWidth and outHeight here; no pixel memory is allocated.
        BitmapFactory.decodeFile(filePath, options)
        val bitmapW = options.outWidth
        val bitmapH = options.outHeight
        logInfo { "getBitmapOptions origin bitmapW:$bitmapW,bitmapH:$bitmapH" }
        options.inSampleSize = calculateInSampleSize(bitmapW, bitmapH, reqWidth, reqHeight)
        return options
    }


    /**
     * Unlike getBitmapOptions, the returned options carry no outWidth or outHeight, so callers
     * must not read the original size from them.
     */
    private fun getBitmapOptionsWithoutMeasure(outWidth: Int, outHeight: Int, reqWidth: Int, reqHeight: Int): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        logInfo { "getBitmapOptionsWithoutMeasure origin bitmapW:${options.outWidth},bitmapH:${options.outHeight}" }
        options.inSampleSize = calculateInSampleSize(outWidth, outHeight, reqWidth, reqHeight)
        return options
    }

    private fun calculateInSampleSize(originWidth: Int, originHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        // Compares the longer side with the screen width and the shorter with the screen height;
        // integer division truncates. A 4000x3000 image on a 1080x2340 screen gives 4000/1080=3
        // and 3000/2340=1, so 3. A 1200x1000 image gives 1 and 0, so 1.
        val bitmapW = originWidth.coerceAtLeast(originHeight)
        val bitmapH = originWidth.coerceAtMost(originHeight)
        val inSampleSize: Int = if (bitmapW > mScreenWidth || bitmapH > mScreenHeight) {
            val scale1 = bitmapW / mScreenWidth
            val scale2 = bitmapH / mScreenHeight
            logInfo { "getBitmapFromFile scale1:$scale1,scale2:$scale2" }
            scale1.coerceAtLeast(scale2).apply {
                logError { "calculateInSampleSize = $this" }
            }
        } else {
            1
        }
        return inSampleSize
    }



    fun putBitmapCache(image: Image, options: BitmapFactory.Options, bitmap: Bitmap?) {
        // Replaces any earlier holder for the same image and may evict older entries to stay
        // within the budget.
        bitmapCache.put(image, BitmapHolder(options, bitmap))
    }

    /**
     * Euclidean distance between two points.
     */
    fun getDistancePoints(x1: Float, y1: Float, x2: Float, y2: Float) =
        sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))

    fun getDistancePoints(pf1: PointF, pf2: PointF) =
        sqrt((pf2.x - pf1.x) * (pf2.x - pf1.x) + (pf2.y - pf1.y) * (pf2.y - pf1.y))

    /**
     * Data-class equality covers both fields, so holders are equal only with equal options and
     * bitmaps.
     */
    data class BitmapHolder(var options: BitmapFactory.Options, var bitmap: Bitmap?)

    /**
     * In edit mode the file is measured again, and the original size recorded here lets later
     * getBitmap calls skip that measuring step.
     */
    fun getFocusBitmap(imageInfo: PuzzleImageInfo, reqWidth: Int, reqHeight: Int, isEdit: Boolean = false): Bitmap? {
        logInfo { "getFocusBitmap createBitmap" }
        if (isEdit) {
            val bitmapOptions = getBitmapOptions(MagicFileHelper.getImageToShow(imageInfo.image).path, reqWidth, reqHeight)
            imageInfo.originBitmapWidth = bitmapOptions.outWidth
            imageInfo.originBitmapHeight = bitmapOptions.outHeight
            imageInfo.fullScreenBitmapOptions = bitmapOptions
        }
        if (imageInfo.fullScreenBitmapOptions == null) {
            val options = getBitmapOptionsWithoutMeasure(imageInfo.originBitmapWidth, imageInfo.originBitmapHeight, reqWidth, reqHeight)
            imageInfo.fullScreenBitmapOptions = options
        }
        // Safe to assert here, since both branches above leave the field set.
        return getBitmapByOptions(imageInfo, imageInfo.fullScreenBitmapOptions!!)
    }

    /**
     * A null or unlisted page size falls back to vertical A4.
     */
    fun pageSizeToPdfSize(pageViewSize: PageViewSize?): PdfFormat {
        return when (pageViewSize) {
            PageViewSize.A4 -> PdfFormat.A4_VERTICAL
            PageViewSize.A4_HZ -> PdfFormat.A4_HORIZONTAL
            PageViewSize.A3 -> PdfFormat.A3_VERTICAL
            PageViewSize.A3_HZ -> PdfFormat.A3_HORIZONTAL
            PageViewSize.A5 -> PdfFormat.A5_VERTICAL
            PageViewSize.A5_HZ -> PdfFormat.A5_HORIZONTAL
            PageViewSize.B4 -> PdfFormat.B4_VERTICAL
            PageViewSize.B4_HZ -> PdfFormat.B4_HORIZONTAL
            PageViewSize.B5 -> PdfFormat.B5_VERTICAL
            PageViewSize.B5_HZ -> PdfFormat.B5_HORIZONTAL

            else -> PdfFormat.A4_VERTICAL
        }
    }

    // Builds the message only when the info level is loggable
    private inline fun logInfo(message: () -> String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + message())
        }
    }

    // Builds the message only when the error level is loggable
    private inline fun logError(message: () -> String) {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, "magic - " + message())
        }
    }


}
