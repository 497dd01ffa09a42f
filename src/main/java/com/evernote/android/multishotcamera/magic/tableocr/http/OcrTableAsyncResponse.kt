/*
 * Parcelable wrapper around an optional TableOcrCommonResponse, written as an int presence flag
 * followed by the nested object's own fields only when the flag is 1.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class OcrTableAsyncResponse(

    var commonResponse: TableOcrCommonResponse? = null

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrTableAsyncResponse> = object : Parcelable.Creator<OcrTableAsyncResponse> {
            // Must read in writeToParcel's order: flag 0 gives null, and any other value reads the
            // nested fields right after it.
            override fun createFromParcel(source: Parcel) = OcrTableAsyncResponse(
                commonResponse = if (source.readInt() == 0) null
                else {
                    TableOcrCommonResponse.CREATOR.createFromParcel(source)
                }
            )

            override fun newArray(size: Int): Array<OcrTableAsyncResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
        if (commonResponse == null) {
            writeInt(0)
        } else {
            writeInt(1)
            commonResponse?.writeToParcel(this, flags)
        }
    }
}
