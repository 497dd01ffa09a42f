/*
 * Holds a conversion quota of a count and a size limit plus an optional nested CommonResponse, and
 * flattens them into an Android Parcel. CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class PdfConvertLimit(
    //最大转换次数
    var times: Int = 0,
    //最大文件限制
    var flow: Long = 0,
    var commonResponse : CommonResponse? = null
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: an int, a long, then a presence flag. A
     * nonzero flag means the nested response follows; zero leaves it null.
     */
    constructor(source : Parcel) : this(
        source.readInt(),
        source.readLong(),
        source.readInt().takeIf { it != 0 }?.let { CommonResponse.CREATOR.createFromParcel(source) }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(times)
        dest.writeLong(flow)
        var countFlag = 0x0
        if (commonResponse!= null) {
            countFlag = countFlag or 0x1
            dest.writeInt(countFlag)
            commonResponse!!.writeToParcel(dest, flags)
        } else {
            dest.writeInt(countFlag)
        }
    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<PdfConvertLimit> = object :
            Parcelable.Creator<PdfConvertLimit> {
            override fun createFromParcel(source : Parcel) : PdfConvertLimit {
                return PdfConvertLimit(source)
            }

            override fun newArray(size : Int) : Array<PdfConvertLimit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
