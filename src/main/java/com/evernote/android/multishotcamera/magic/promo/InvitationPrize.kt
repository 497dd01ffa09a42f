/*
 * Holds one prize tier (invitations needed, type, name, content, service level) and parcels it in
 * a fixed order: flag-prefixed needInvitationCount and prizeType, two strings, then flag-prefixed
 * serviceLevel. Invitation embeds these records directly in its own parcel, so any change here
 * changes that layout too.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class InvitationPrize(
        var needInvitationCount: Int?,

        var prizeType: Int?,

        var prizeName: String?,

        var prizeContent: String?,

        var serviceLevel: Int?

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InvitationPrize> {
            override fun createFromParcel(parcel: Parcel): InvitationPrize {
                // Fields are read in write order; a nullable Int takes one int (0) when null and
                // two (1, value) when set.
                return InvitationPrize(
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<InvitationPrize?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        // Example: needInvitationCount 3 and prizeType null write 1,3,0 before the two strings.
        needInvitationCount?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }
        prizeType?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }
        out.writeString(prizeName)
        out.writeString(prizeContent)
        serviceLevel?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }
    }

}
