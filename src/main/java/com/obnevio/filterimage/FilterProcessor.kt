/*
 * Applies one of the image filters to a bitmap: color filters are drawn in place through a
 * ColorMatrix, while the shadow filter runs an OpenCV pipeline and returns a new bitmap.
 * applyFilter is the dispatcher. It sends shadow codes to applyShadow. For other codes it turns
 * the 0–100 progress into a 0–1 fraction, resolves the code to a FilterType and asks
 * createColorFilter for a matrix filter. OpenCV libraries are loaded once, when the object is
 * first used.
 */
package com.obnevio.filterimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import androidx.annotation.FloatRange
import app.logging.LogForest
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object FilterProcessor {

    /**
     * Runs on first access to FilterProcessor, so OpenCV is loaded before applyShadow touches any
     * Mat.
     */
    init {
        OpenCvInitializer.init()
    }

    private fun computeSharpenScale(progress: Float): Float {
        // Maps 0..1 to a channel gain of 1.0..2.5; the default progress 50 gives 0.5 and a gain of
        // 1.75.
        return 1.0f + progress * 1.5f
    }

    private fun computeBrightnessScale(progress: Float): Float {
        // Maps 0..1 to a gain of 1.0..2.0; progress 50 gives 1.5, so a channel value of 100
        // becomes 150 before clamping to 255.
        return 1.0f + progress * 1.0f
    }

    /**
     * 滤镜主入口函数
     */
    fun applyFilter(originBitmap: Bitmap, filterTypeBean: FilterTypeBean): Bitmap? {
        // Shadow removal cannot be expressed as a color matrix, so it takes a separate path that
        // leaves originBitmap's pixels untouched.
        if (filterTypeBean.filterTypeCode == FilterType.FILTER_SHADOW.filterTypeCode) {

            return FilterProcessor.applyShadow(originBitmap)
        }
        // 加滤镜
        val canvas = Canvas(originBitmap)
        val colorMatrix = ColorMatrix()
        // For ORIGIN or any unmatched code this yields null, and a paint with no color filter
        // applies no color transform.
        val colorFilter = FilterProcessor.createColorFilterByCode(
            colorMatrix,
            filterTypeBean.filterTypeCode,
            filterTypeBean.progress / 100.0f
        )
        val paint = Paint().apply {
            this.colorFilter = colorFilter
        }
        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, paint)
        return originBitmap
    }

    private fun createColorFilterByCode(
        filterColorMatrix: ColorMatrix,
        selectTypeCode: Int,
        @FloatRange(from = 0.0, to = 1.0) progressPercent: Float
    ): ColorFilter? {
        return createColorFilter(filterColorMatrix, FilterTypeResolver.fromTypeCode(selectTypeCode), progressPercent)
    }

    /**
     * 根据滤镜 [FilterType] 生成对应的 [ColorMatrixColorFilter]
     *
     * @param selectType 滤镜类型
     * @param progressPercent 滤镜强度的百分比（0.0 ~ 1.0）
     */
    fun createColorFilter(
        filterColorMatrix: ColorMatrix,
        selectType: FilterType,
        @FloatRange(from = 0.0, to = 1.0) progressPercent: Float = 0f
    ): ColorFilter? {
        // The caller's matrix is reset to identity first, so settings from an earlier call cannot
        // carry into this one.
        filterColorMatrix.reset()
        val colorMatrix = filterColorMatrix
        return when (selectType) {
            FilterType.FILTER_SHARPEN -> {
                val scale = computeSharpenScale(progressPercent)
                colorMatrix.setScale(scale, scale, scale, 1f)
                val array = colorMatrix.array
                // Entries 4, 9 and 14 are the red, green and blue offset terms of the 4x5 matrix.
                // An offset of 128*(1-scale) keeps 128 fixed while other values spread away from
                // it: with scale 1.75 the offset is -96, so 200 maps to 254, 60 maps to 9 and 128
                // stays 128.
                val offset: Float = 128 * (1 - scale)
                array[4] = offset
                array[9] = offset
                array[14] = offset
                ColorMatrixColorFilter(colorMatrix)
            }
            FilterType.FILTER_BRIGHTNESS -> {
                val scale = computeBrightnessScale(progressPercent)
                colorMatrix.setScale(scale, scale, scale, 1f)
                ColorMatrixColorFilter(colorMatrix)
            }
            FilterType.FILTER_BLACK_WHITE -> {
                // Saturation 0 maps each pixel to a weighted gray of its channels; progress has no
                // effect on this filter.
                colorMatrix.setSaturation(0f)
                ColorMatrixColorFilter(colorMatrix)
            }
            else -> null
        }
    }

    /**
     * 去除阴影滤镜
     * 1. 使用opencv 库
     */
    fun applyShadow(currentBitmap: Bitmap): Bitmap? {
        // Any exception is logged at Log.ERROR and becomes a null result.
        val mats = ArrayList<Mat>()
        return kotlin.runCatching {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, " filterShadow start")
            }
            // Each Mat is added to mats as soon as it is created, so the final release frees
            // whatever was allocated even when a later step throws.
            val srcImageMat = Mat().also { mats += it }.apply {
                Utils.bitmapToMat(currentBitmap, this)
            }
            val src_gray = Mat().also { mats += it }.apply {
                // Reduces the converted bitmap to a single 8-bit gray channel that the morphology
                // steps work on.
                Imgproc.cvtColor(srcImageMat, this, Imgproc.COLOR_BGR2GRAY)
            }
            val kernel: Mat = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(3.0, 3.0)).also { mats += it }
            val morphMat: Mat = Mat().also { mats += it }.apply {
                // Closing with a 3x3 rectangle repeated 9 times, anchored at the kernel center by
                // (-1,-1), fills dark details narrower than the grown kernel, so no pixel of the
                // result is darker than src_gray.
                Imgproc.morphologyEx(src_gray, this, Imgproc.MORPH_CLOSE, kernel, Point(-1.0, -1.0), 9)
            }
            val closeMat: Mat = Mat().also { mats += it }
            // Because closing never darkens a pixel, this difference is non-negative and is large
            // only where thin dark marks were filled in.
            Core.subtract(morphMat, src_gray, closeMat)
            val absMat: Mat = Mat().also { mats += it }
            Core.convertScaleAbs(closeMat, absMat)
            val normalizeMat: Mat = Mat().also { mats += it }
            // NORM_MINMAX stretches the values so the smallest becomes 0 and the largest becomes
            // 200.
            Core.normalize(absMat, normalizeMat, 0.0, 200.0, Core.NORM_MINMAX)
            // The single-channel result is written into a fresh ARGB_8888 bitmap of the source
            // size, which becomes the return value.
            Bitmap.createBitmap(currentBitmap.width, currentBitmap.height, Bitmap.Config.ARGB_8888)
                .apply { Utils.matToBitmap(normalizeMat, this) }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "filterShadow exception:$it")
            }
        }.fold({
            it
        }, {
            // Release runs after fold, on both the success and the failure path.
            null
        }).also { mats.forEach { it.release() } }
    }
}
