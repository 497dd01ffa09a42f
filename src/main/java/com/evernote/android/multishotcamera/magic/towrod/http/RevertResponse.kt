/*
 * Wraps an optional CommonResponse so it can be passed as a Parcelable. The parcel holds only a
 * presence flag and, when the flag is set, the nested response.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class RevertResponse(
    var commonResponse : CommonResponse? = null
) : Parcelable {
    constructor(source : Parcel) : this(
        source.readInt().takeIf { it != 0 }?.let { CommonResponse.CREATOR.createFromParcel(source) }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag int is written in both branches, so the reader always finds it first. For
        // example, a null response writes just 0, and the constructor then skips CREATOR and
        // yields null.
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
        @JvmField val CREATOR : Parcelable.Creator<RevertResponse> = object :
            Parcelable.Creator<RevertResponse> {
            override fun createFromParcel(source : Parcel) : RevertResponse {
                return RevertResponse(source)
            }

            override fun newArray(size : Int) : Array<RevertResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
