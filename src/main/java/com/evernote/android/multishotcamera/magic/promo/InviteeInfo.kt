/*
 * Wraps a single nullable invitee status and parcels it as a 1/0 presence flag plus value.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class InviteeInfo(
    var inviteeStatus: Int?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InviteeInfo> {
            override fun createFromParcel(parcel: Parcel): InviteeInfo {
                return InviteeInfo(
                        if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<InviteeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        // Uses the same inline pattern as InviteResp: status 2 writes 1 then 2, and null writes a
        // lone 0, which is what createFromParcel expects to read.
        out.writeInt(inviteeStatus?.let {
            out.writeInt(1)
            it
        } ?: 0)
    }

}
