/*
 * Parcelable wrapper for the response to deleting an OCR table, holding an optional common
 * response. writeToParcel writes a 0 or 1 presence flag, followed by the nested response when
 * there is one. createFromParcel reads that flag first, so both sides must keep the same order.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class DeleteOcrTableResponse(
    var commonResponse: TableOcrCommonResponse? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val response = commonResponse
        if (response == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            response.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteOcrTableResponse> {
        override fun createFromParcel(parcel: Parcel): DeleteOcrTableResponse {
            // A 0 means null was written. Any other value reads the nested response from the
            // current parcel position.
            val commonResponse: TableOcrCommonResponse? = if (parcel.readInt() == 0) {
                null
            } else {
                TableOcrCommonResponse.CREATOR.createFromParcel(parcel)
            }
            return DeleteOcrTableResponse(commonResponse)
        }

        override fun newArray(size: Int): Array<DeleteOcrTableResponse?> {
            return arrayOfNulls(size)
        }
    }
}
