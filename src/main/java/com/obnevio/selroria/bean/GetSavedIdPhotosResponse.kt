/*
 * Bundles optional saved ID photo data with an optional CommonResponse and parcels both, each
 * prefixed by a presence int so CREATOR can rebuild nulls. The reads must follow the same order as
 * the writes.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class GetSavedIdPhotosResponse(
    var data: SavedIdPhotosData?,
    var commonResponse: CommonResponse?
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.apply {
            // each nullable field: 0 marks null, otherwise 1 followed by the field
            if (data==null) {
                writeInt(0)
            } else {
                writeInt(1)
                data!!.writeToParcel(parcel, flag)
            }
            if (commonResponse == null)  {
                writeInt(0)
            } else {
                writeInt(1)
                commonResponse!!.writeToParcel(parcel,flag)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetSavedIdPhotosResponse> {
        override fun createFromParcel(parcel: Parcel): GetSavedIdPhotosResponse {
            // Each readInt consumes one marker before its body. With data null and commonResponse
            // set, the parcel holds 0, then 1, then the CommonResponse fields, and the first
            // marker yields null without reading a body.
            return GetSavedIdPhotosResponse(
                if (parcel.readInt()==0) null
                else SavedIdPhotosData.CREATOR.createFromParcel(parcel),
                if (parcel.readInt()==0) null
                else CommonResponse.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GetSavedIdPhotosResponse?> {
            return arrayOfNulls(size)
        }
    }

}
