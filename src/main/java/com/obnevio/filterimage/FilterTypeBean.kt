package com.obnevio.filterimage

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntRange

/**
 * 滤镜类型与调节进度的封装
 */
data class FilterTypeBean(
    val filterTypeCode: Int = FilterType.FILTER_ORIGIN.filterTypeCode,
    @IntRange(from = 0, to = 100) var progress: Int = 0
) :Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(filterTypeCode)
        dest.writeInt(progress)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterTypeBean> {
            override fun createFromParcel(source: Parcel) = FilterTypeBean(source.readInt(), source.readInt())

            override fun newArray(size: Int): Array<FilterTypeBean?> = arrayOfNulls(size)
        }
    }
}
