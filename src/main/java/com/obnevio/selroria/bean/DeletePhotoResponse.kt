/*
 * Wraps one non-null CommonResponse and parcels it by delegating to that object's own
 * writeToParcel and CREATOR, adding nothing of its own.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class DeletePhotoResponse(
    val commonResponse: CommonResponse
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.apply {
            // No null marker is written because commonResponse is non-null, so the parcel layout
            // equals that of a bare CommonResponse.
            commonResponse.writeToParcel(parcel,flag)
        }
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<DeletePhotoResponse> {
        override fun createFromParcel(parcel: Parcel): DeletePhotoResponse {
            return DeletePhotoResponse(
                CommonResponse.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DeletePhotoResponse?> {
            return arrayOfNulls(size)
        }
    }

}
