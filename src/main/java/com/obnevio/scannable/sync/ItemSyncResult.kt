/*
 * Carries one item's sync outcome, a guid and a status code, across a Parcel, with both sides
 * handling the fields in the same order.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ItemSyncResult(
        var guid: String? = null,
        var syncStatus: Int? = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        // A null syncStatus writes only 0; a status of 2 writes 1 and then 2, and the reader
        // returns null when the first int is 0.
        if (syncStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(syncStatus!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemSyncResult> {
        override fun createFromParcel(parcel: Parcel): ItemSyncResult {
            return ItemSyncResult(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<ItemSyncResult?> {
            return arrayOfNulls(size)
        }
    }
}
