/*
 * Displays a bitmap under one of several filters, tracking the selected type and rebuilding the
 * view's color filter from one reused ColorMatrix through FilterProcessor. The caller sets the
 * source with setShadowResourceBitmap, then the type with setCurrentFilterType, then the strength
 * with setProgress. Choosing a type restores the stored source image, clears the color filter and
 * applies the type at progress 0, so progress must be set after the type. The shadow type instead
 * replaces the displayed bitmap with FilterProcessor's result.
 */
package com.obnevio.filterimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.FloatRange
import androidx.appcompat.widget.AppCompatImageView
import app.logging.LogForest

class FilterImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    def: Int = 0
) : AppCompatImageView(context, attributeSet, def) {

    private val colorMatrix = ColorMatrix()
    private var colorFilter: ColorMatrixColorFilter? = null
    /**
     * The unfiltered source is kept so that switching away from the shadow type can show it again.
     */
    private var shadowBitmap: Bitmap? = null

    private var currentFilterType: FilterType = FilterType.FILTER_ORIGIN

    fun setCurrentFilterType(typeCode: Int) {
        applyFilterType(FilterTypeResolver.fromTypeCode(typeCode))
    }

    /**
     * Only sharpen and brightness use the value; black-and-white is reapplied unchanged, and any
     * other type ignores the call.
     */
    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        when (currentFilterType) {
            FilterType.FILTER_SHARPEN -> {
                applySharpen(progress)
            }
            FilterType.FILTER_BRIGHTNESS -> {
                applyBrightness(progress)
            }

            FilterType.FILTER_BLACK_WHITE -> {
                applyBlackWhite()
            }
            else -> {}
        }
    }

    fun setShadowResourceBitmap(bitmap: Bitmap?) {
        shadowBitmap = bitmap
        setImageBitmap(bitmap)
    }

    private fun applyBlackWhite() {
        setColorFilter(FilterProcessor.createColorFilter(colorMatrix, FilterType.FILTER_BLACK_WHITE))
        invalidate()
    }

    private fun applySharpen(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        setColorFilter(
            FilterProcessor.createColorFilter(colorMatrix, FilterType.FILTER_SHARPEN, progress)
        )
        invalidate()
    }

    private fun applyBrightness(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        setColorFilter(
            FilterProcessor.createColorFilter(colorMatrix, FilterType.FILTER_BRIGHTNESS, progress)
        )
        invalidate()
    }

    /**
     * If FilterProcessor returns null, the current image stays as it is.
     */
    private fun applyShadow(bitmap: Bitmap) {
        FilterProcessor.applyShadow(bitmap)?.let { setImageBitmap(it) }
    }

    private fun resetColorFilter() {
        colorMatrix.reset()
        colorFilter = ColorMatrixColorFilter(colorMatrix)
        setColorFilter(colorFilter)
        invalidate()
    }

    private fun applyFilterType(filterType: FilterType) {
        currentFilterType = filterType
        // Any type other than shadow puts the stored source back, undoing an earlier shadow
        // result; shadow itself replaces the image below.
        if (filterType != FilterType.FILTER_SHADOW) {
            shadowBitmap?.let { this@FilterImageView.setImageBitmap(it) }
        }
        resetColorFilter()
        when (filterType) {
            FilterType.FILTER_BLACK_WHITE -> {
                applyBlackWhite()
            }
            FilterType.FILTER_SHADOW -> {
                // A failure while making the shadow is logged, and the view keeps whatever image
                // it showed, with a cleared color filter.
                runCatching {
                    shadowBitmap?.let { applyShadow(it) }
                }.onFailure {
                    // 6: error priority
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "setCurrentFilterType FILTER_SHADOW exception:$it")
                    }
                }
            }
            else -> {}
        }
        // Resets the strength to zero for sharpen and brightness, so a following setProgress call
        // supplies the real value.
        setProgress(0f)
    }
}
