/*
 * Carries a note's ids, new-note flag, title and source fields through a Parcel. Fields are
 * written in declaration order, and the creator reads them back by position. Changing one side
 * without the other shifts every later field.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class NoteData(
    val guid: String,
    val notebookGuid: String,
    val isNewNote: Boolean,
    val title: String,
    val source: String,
    val sourceUrl: String,
    val sourceApplication: String,
    val contentClass: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(notebookGuid)
        // Stored as an int; on read, 0 becomes false and any other value becomes true.
        out.writeInt(if (isNewNote) 1 else 0)
        out.writeString(title)
        out.writeString(source)
        out.writeString(sourceUrl)
        out.writeString(sourceApplication)
        out.writeString(contentClass)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NoteData> = NoteDataCreator()

        private class NoteDataCreator : Parcelable.Creator<NoteData> {
            // Every string is unwrapped with !!, so a null string in the parcel throws a
            // NullPointerException instead of building a NoteData.
            override fun createFromParcel(parcel: Parcel) = NoteData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<NoteData>(size)
        }
    }
}
