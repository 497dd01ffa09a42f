package com.obnevio.filterimage

import android.os.Parcelable
import androidx.annotation.IntRange
import kotlinx.android.parcel.Parcelize

/**
 * 滤镜类型与调节进度的封装
 */
@Parcelize
data class FilterTypeBean(
    val filterTypeCode: Int = FilterType.FILTER_ORIGIN.filterTypeCode,
    @IntRange(from = 0, to = 100) var progress: Int = 0
) :Parcelable
