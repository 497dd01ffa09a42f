/*
 * Holds one image's path, rotation and filter state as a Parcelable data class, and copies the
 * filter type and progress to and from a FilterTypeBean.
 */
package com.obnevio.filterimage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FilterImageBean(
    val guid: String,
    val filePath: String,
    var rotation: Int,
    var filterType: Int,
    var filterProgress: Int
) : Parcelable {

    fun toFilterTypeBean(): FilterTypeBean {
        return FilterTypeBean(filterType, filterProgress)
    }

    fun applyFilterType(filterTypeBean: FilterTypeBean) {
        this.filterType = filterTypeBean.filterTypeCode
        this.filterProgress = filterTypeBean.progress
    }
}
