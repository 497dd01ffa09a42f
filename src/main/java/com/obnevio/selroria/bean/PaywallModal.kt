/*
 * Holds one ID photo record with optional ints and strings, and makes it Parcelable by hand.
 * writeToParcel and createFromParcel must handle the nine fields in the same order: code, day, id,
 * idPhotoUrl, specName, specNameEn, widthPx, heightPx, timestamp. If a field changes in one method
 * but not the other, every later read lands on the wrong slot.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming the class, and the defaults on every
 * parameter give it a no-argument constructor.
 */
@Keep
data class PaywallModal(
    val code: Int? = 0,
    val day: Int? = 0,
    var id: String? = "",
    val idPhotoUrl: String? = "",
    val specName: String? = "",
    val specNameEn: String? = "",
    val widthPx: Int? = 0,
    val heightPx: Int? = 0,
    val timestamp: String? = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PaywallModal> {
        // Nullable ints are stored as a presence flag followed by the value
        override fun createFromParcel(parcel: Parcel): PaywallModal {
            // Arguments are evaluated left to right, so each read takes the next written slot; a
            // null code takes one int (0), while code = 5 takes two (1, 5).
            return PaywallModal(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaywallModal?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(code)
        }
        if (day == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(day)
        }
        parcel.writeString(id)
        parcel.writeString(idPhotoUrl)
        parcel.writeString(specName)
        parcel.writeString(specNameEn)
        if (widthPx == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(widthPx)
        }
        if (heightPx == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(heightPx)
        }
        parcel.writeString(timestamp)
    }
}
