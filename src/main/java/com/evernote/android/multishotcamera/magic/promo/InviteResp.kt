/*
 * Holds a server reply's numeric code and message and parcels them as a flag-prefixed code
 * followed by the message string.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class InviteResp(
        var code: Int?,

        var message: String?
) : Parcelable {

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<InviteResp> {
                        override fun createFromParcel(parcel: Parcel): InviteResp {
                                return InviteResp(
                                        if (parcel.readInt() == 0) null else parcel.readInt(),
                                        parcel.readString()
                                )
                        }

                        override fun newArray(size: Int): Array<InviteResp?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flag: Int) {
                // For a set code, the let block writes the flag 1 and yields the value, which the
                // outer writeInt then writes; for null only the outer 0 is written. Example: code
                // 200 writes 1,200, while null writes 0.
                out.writeInt(code?.let {
                        out.writeInt(1)
                        it
                } ?: 0)
                out.writeString(message)
        }
}
