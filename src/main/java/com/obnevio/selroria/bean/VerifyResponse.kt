/*
 * Makes a verification response, holding an optional Data and an optional CommonResponseBean,
 * passable through Android Parcels. Each nullable field is written as an int flag, 0 for null or 1
 * for present, followed by that field's own parcel output when present. CREATOR reads the same
 * sequence back in the same order.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class VerifyResponse(
    var data: Data? = null,
    var commonResponse: CommonResponseBean? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must match createFromParcel, data first and then commonResponse, or the
        // reader will consume the wrong flag.
        data.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        commonResponse.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifyResponse> {
        override fun createFromParcel(parcel: Parcel): VerifyResponse {
            // Each readInt consumes one presence flag. For example, a null data and a present
            // commonResponse read 0, then 1, then the bean's payload.
            return VerifyResponse(
                if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else CommonResponseBean.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<VerifyResponse?> {
            return arrayOfNulls(size)
        }
    }
}
