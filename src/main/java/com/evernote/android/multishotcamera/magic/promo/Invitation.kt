/*
 * Carries a user's invitation data (id, code, count and prize list) and flattens it into an
 * Android Parcel and back. writeToParcel and CREATOR.createFromParcel must handle fields in the
 * same order. Each nullable Int and the prize list are preceded by a 1/0 presence flag, while
 * strings go through writeString/readString, which carry null themselves. Prizes are written
 * inline by InvitationPrize's own writer and read back by its CREATOR, so the two classes' formats
 * are tied together.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Invitation(
        var userId: Int?,

        var invitationCode: String?,

        var invitationCount: Int?,

        var prizes: ArrayList<InvitationPrize>?

) : Parcelable {

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Invitation> {
                        override fun createFromParcel(parcel: Parcel): Invitation {
                            return Invitation(
                                    if (parcel.readInt() == 0) null else parcel.readInt(),
                                    parcel.readString(),
                                    if (parcel.readInt() == 0) null else parcel.readInt(),
                                    if (parcel.readInt() == 0) null else {
                                        // The size follows the flag directly, then that many prize
                                        // records with nothing between them.
                                        val size = parcel.readInt()
                                        val list: ArrayList<InvitationPrize> = ArrayList(size)
                                        for (index in 0 until size) {
                                            list.add(InvitationPrize.CREATOR.createFromParcel(parcel))
                                        }
                                        list
                                    }
                            )
                        }

                        override fun newArray(size: Int): Array<Invitation?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flag: Int) {
                // Example: userId 5, code "A", count null and two prizes give ints 1,5, string A,
                // then 0, then 1,2 and two prize records.
                userId?.let {
                        out.writeInt(1)
                        out.writeInt(it)
                } ?: run {
                        out.writeInt(0)
                }
                out.writeString(invitationCode)
                invitationCount?.let {
                        out.writeInt(1)
                        out.writeInt(it)
                } ?: run {
                        out.writeInt(0)
                }
                prizes?.let {
                        out.writeInt(1)
                        out.writeInt(it.size)
                        it.forEach {
                                it.writeToParcel(out, flag)
                        }
                } ?: run {
                        out.writeInt(0)
                }
        }

}
