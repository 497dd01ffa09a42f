/*
 * Carries a banner carousel's start index, pause and autoscroll settings, plus its BannerBean
 * list, through an Android Parcel. writeToParcel writes three ints, then the list size, then each
 * item. CREATOR reads them back in exactly that order, so any field added to one side must be
 * added to the other in the same position.
 */
package com.obnevio.scanner

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Banner(
    var initial_index: Int = 0,
    var initial_pause_seconds: Int = 0,
    var banner_autoscroll_duration: Int = 0,
    var banner: ArrayList<BannerBean> = ArrayList()
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Banner> = object : Parcelable.Creator<Banner> {
            override fun createFromParcel(parcel: Parcel): Banner {
                val initialIndex = parcel.readInt()
                val initialPauseSeconds = parcel.readInt()
                val bannerAutoscrollDuration = parcel.readInt()
                // The size written ahead of the items is used to presize the list and bound the
                // loop. Each BannerBean then reads its own two strings from the current parcel
                // position.
                val size = parcel.readInt()
                val listType = ArrayList<BannerBean>(size)
                for (i in 0 until size) {
                    listType.add(BannerBean.CREATOR.createFromParcel(parcel))
                }
                return Banner(
                    initialIndex,
                    initialPauseSeconds,
                    bannerAutoscrollDuration,
                    listType
                )
            }

            override fun newArray(size: Int): Array<Banner?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(initial_index)
        parcel.writeInt(initial_pause_seconds)
        parcel.writeInt(banner_autoscroll_duration)
        parcel.writeInt(banner.size)
        // Each item writes itself inline. Its fields must follow the size in the order
        // BannerBean.CREATOR expects.
        banner.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
