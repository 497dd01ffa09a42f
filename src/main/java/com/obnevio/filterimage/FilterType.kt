/*
 * Lists the selectable filters, each with a numeric code, label and background resources, an
 * adjustable flag and a default strength. Codes 0–4 are what FilterTypeBean stores and
 * FilterTypeResolver maps back. Only sharpen and brightness are adjustable, and both default to
 * 50.
 */
package com.obnevio.filterimage

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

enum class FilterType(
    val filterTypeCode: Int,
    @StringRes val filterName: Int,
    val supportAdjust: Boolean,
    @DrawableRes val bgSelector: Int,
    /**
     * 滤镜调节进度的默认值，与 [filterTypeCode]对应
     */
    val defaultProgress: Int
) {
    FILTER_ORIGIN(0, R.string.filter_image_origin_type, false, R.drawable.filter_image_type_origin_bg_selector, 0),
    FILTER_SHARPEN(1, R.string.filter_image_sharpen_type, true, R.drawable.filter_image_type_sharpen_bg_selector, 50),
    FILTER_BRIGHTNESS(2, R.string.filter_image_brightness_type, true, R.drawable.filter_image_type_brightness_bg_selector, 50),
    FILTER_BLACK_WHITE(3, R.string.filter_image_bw_type, false, R.drawable.filter_image_type_bw_bg_selector, 0),
    FILTER_SHADOW(4, R.string.filter_image_shadow_type, false,R.drawable.filter_image_type_shadow_bg_selector, 0)
}
