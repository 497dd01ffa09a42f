/*
 * Maps an integer code back to its FilterType. Any code not matching sharpen, brightness,
 * black-white or shadow, including 0 and unknown values, yields FILTER_ORIGIN.
 */
package com.obnevio.filterimage

internal object FilterTypeResolver {
    fun fromTypeCode(code: Int): FilterType {
        return when {
            code == FilterType.FILTER_SHARPEN.filterTypeCode -> FilterType.FILTER_SHARPEN
            code == FilterType.FILTER_BRIGHTNESS.filterTypeCode -> FilterType.FILTER_BRIGHTNESS
            code == FilterType.FILTER_BLACK_WHITE.filterTypeCode -> FilterType.FILTER_BLACK_WHITE
            code == FilterType.FILTER_SHADOW.filterTypeCode -> FilterType.FILTER_SHADOW
            else -> FilterType.FILTER_ORIGIN
        }
    }
}
