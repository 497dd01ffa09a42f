package com.obnevio.filterimage

import android.os.Parcel
import android.os.Parcelable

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

    /**
     * Only the filter code and progress change. guid, filePath and rotation are kept.
     */
    fun applyFilterType(filterTypeBean: FilterTypeBean) {
        this.filterType = filterTypeBean.filterTypeCode
        this.filterProgress = filterTypeBean.progress
    }

    override fun describeContents(): Int = 0

    // Written in constructor order; CREATOR reads them back the same way.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(filePath)
        dest.writeInt(rotation)
        dest.writeInt(filterType)
        dest.writeInt(filterProgress)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterImageBean> {
            override fun createFromParcel(source: Parcel) = FilterImageBean(
                source.readString() ?: "", source.readString() ?: "", source.readInt(),
                source.readInt(), source.readInt()
            )

            override fun newArray(size: Int): Array<FilterImageBean?> = arrayOfNulls(size)
        }
    }
}
