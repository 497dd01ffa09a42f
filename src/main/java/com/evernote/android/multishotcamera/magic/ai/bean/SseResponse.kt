/*
 * Parcels one streamed event made of an optional SseResult payload, an event string and an
 * optional CommonResponseStatus. Each nested object is preceded by a presence flag and then
 * written inline by its own writeToParcel, and the reader uses the matching CREATOR.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SseResponse(
    val data: SseResult? = null, val event: String? = "",
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(parcel, flags)
        parcel.writeString(event)
        parcel.writeInt(if (status == null) 0 else 1)
        status?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SseResponse> {
        override fun createFromParcel(parcel: Parcel): SseResponse {
            // Each nested CREATOR consumes exactly its own fields, so the reads here must follow
            // the write order exactly, or the event string and status flag land on the wrong
            // bytes.
            return SseResponse(
                if (parcel.readInt() == 0) null else SseResult.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SseResponse?> {
            return arrayOfNulls(size)
        }
    }
}
