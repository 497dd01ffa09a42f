/*
 * Holds two lists of SkuOrderBean entries and flattens them into an Android Parcel so the pair can
 * pass between components. writeToParcel and CREATOR must keep the same order: each list goes in
 * as a count followed by its beans, the first list before the second.
 */
package com.obnevio.scanner.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SkuOrder(
    var productCodeList: ArrayList<SkuOrderBean> = arrayListOf(),
    var raisePriceRecurringList: ArrayList<SkuOrderBean> = arrayListOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many beans to read. The second list's
        // count is written only after every bean of the first list.
        dest.writeInt(productCodeList.size)
        productCodeList.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(raisePriceRecurringList.size)
        raisePriceRecurringList.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<SkuOrder> {
        override fun createFromParcel(parcel: Parcel): SkuOrder {
            val firstListSize = parcel.readInt()
            val list = ArrayList<SkuOrderBean>(firstListSize)
            for (i in 0 until firstListSize){
                list.add(SkuOrderBean.createFromParcel(parcel))
            }
            val secondListSize = parcel.readInt()
            val list2 = ArrayList<SkuOrderBean>(secondListSize)
            for (i in 0 until secondListSize){
                list2.add(SkuOrderBean.createFromParcel(parcel))
            }
            return SkuOrder(list, list2)
        }

        override fun newArray(size: Int): Array<SkuOrder?> {
            return arrayOfNulls(size)
        }
    }

}
