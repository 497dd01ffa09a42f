/*
 * Parcelable data class carrying a notebook's guid, an optional original guid and three flags. The
 * booleans travel as ints, with 1 for true and 0 for false; any nonzero value reads back as true.
 * fromBundle and putInBundle nest the object inside an inner Bundle, using "NOTEBOOK_META_DATA" as
 * the key at both levels. @Keep keeps the class from being removed or renamed by code shrinking.
 */
package com.evernote.android.multishotcamera.magic.data

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class NotebookMetaData(
    val notebookGuid: String,
    val originalGuid: String?,
    val isLinked: Boolean,
    val isBusiness: Boolean,
    val isAllowNotebookChange: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotebookMetaData> = object : Parcelable.Creator<NotebookMetaData> {
            // Reads in writeToParcel's order. A null notebook guid in the parcel makes reading throw.
            override fun createFromParcel(parcel: Parcel): NotebookMetaData =
                NotebookMetaData(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )

            override fun newArray(size: Int): Array<NotebookMetaData?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle): NotebookMetaData? {
            // Returns null when the inner bundle is missing or holds no such parcelable.
            return bundle.getBundle("NOTEBOOK_META_DATA")?.getParcelable<NotebookMetaData>("NOTEBOOK_META_DATA")
        }

        @JvmStatic
        fun putInBundle(target: Bundle, data: NotebookMetaData?) {
            // A null value removes the earlier entry instead of storing null.
            if (data == null) {
                target.remove("NOTEBOOK_META_DATA")
            } else {
                target.putBundle("NOTEBOOK_META_DATA", Bundle().apply {
                    putParcelable("NOTEBOOK_META_DATA", data)
                })
            }
        }
    }

    override fun describeContents() = 0
    /**
     * The write order must match the reads in CREATOR.createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(notebookGuid)
        // A null original guid is written as a null string and read back as null.
        out.writeString(originalGuid)
        out.writeInt(if (isLinked) 1 else 0)
        out.writeInt(if (isBusiness) 1 else 0)
        out.writeInt(if (isAllowNotebookChange) 1 else 0)
    }
}
