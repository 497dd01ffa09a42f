/*
 * Holds the decoded reply of the note upload endpoint and lets it travel in a Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order: guid, the flagged update
 * sequence number, quota, then the nested common response.
 */
package com.obnevio.scannable.note

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class NoteResponseBean(
    var noteGuid: String? = "",
    var updateSequenceNum: Int? = 0,
    var quotaLeft: Long = 0L,
    var commonResponse: CommonResponseBean = CommonResponseBean()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteResponseBean> {
            // Reads fields back in write order. A zero flag yields a null updateSequenceNum, so a
            // null that was written survives the round trip.
            override fun createFromParcel(parcel: Parcel) = NoteResponseBean(
                noteGuid = parcel.readString(),
                updateSequenceNum = parcel.run { if (readInt() != 0) parcel.readInt() else null },
                quotaLeft = parcel.readLong(),
                commonResponse = CommonResponseBean.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<NoteResponseBean?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(noteGuid)
        // presence flag followed by the value
        val updateSequenceNum = updateSequenceNum
        if (updateSequenceNum == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(updateSequenceNum)
        }
        out.writeLong(quotaLeft)
        // Written last, so createFromParcel reads the trailing bytes through
        // CommonResponseBean.CREATOR.
        commonResponse.writeToParcel(out, flags)
    }
}
