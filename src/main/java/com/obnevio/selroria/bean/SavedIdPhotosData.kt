/*
 * Carries a nullable list of nullable SavedIdPhoto entries across Android Parcels. The parcel
 * constructor reads back exactly the layout writeToParcel produces: a presence flag for the list,
 * then its size, then for each element a presence flag and that element's own data. The element
 * data is decoded by SavedIdPhoto.CREATOR. The parcel stores no field names, so both sides must
 * change together.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SavedIdPhotosData(var idPhoto: List<SavedIdPhoto?>?) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            val listSize = parcel.readInt()
            // Example: the list [photo, null] is written as 1, 2, 1, photo data, 0, and read back
            // as a two-element list whose second entry is null.
            ArrayList<SavedIdPhoto?>(listSize).apply {
                for(i in 0 until listSize) {
                    add(
                        if(parcel.readInt() == 0) null else SavedIdPhoto.CREATOR.createFromParcel(parcel)
                    )
                }
            }
        } else {
            null
        }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (idPhoto == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size goes before the elements so the reader knows how many to read.
            dest.writeInt(idPhoto!!.size)
            idPhoto!!.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<SavedIdPhotosData> {
        override fun createFromParcel(parcel: Parcel): SavedIdPhotosData {
            return SavedIdPhotosData(parcel)
        }

        override fun newArray(size: Int): Array<SavedIdPhotosData?> {
            return arrayOfNulls(size)
        }
    }
}
