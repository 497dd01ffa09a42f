/*
 * Parcels one result chunk as a nullable created Long, written as a flag plus a long, followed by
 * four nullable strings written and read in the fixed order finish_reason, finish_reason_msg,
 * request_id, text.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SseResult(
    val created: Long? = 0, val finish_reason: String? = "",
    val finish_reason_msg: String? = "", val request_id: String? = "",
    val text: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (created == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(created)
        }
        // Parcel.writeString accepts null and readString returns it, so unlike created the strings
        // need no separate presence flag.
        parcel.writeString(finish_reason)
        parcel.writeString(finish_reason_msg)
        parcel.writeString(request_id)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SseResult> {
        override fun createFromParcel(parcel: Parcel): SseResult {
            // A null created leaves only the flag 0 in the parcel, so readLong is skipped and the
            // first readString returns finish_reason directly.
            return SseResult(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SseResult?> {
            return arrayOfNulls(size)
        }
    }
}
