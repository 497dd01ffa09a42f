/*
 * Bundles the note, user and preference data into one Parcelable. Each part writes itself into the
 * same Parcel in turn, and the creator reads them back through each part's CREATOR. The parts
 * carry no length or marker.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class JsInitData(
    val noteData: NoteData,
    val userData: UserData,
    val editorPrefs: CommonEditorPrefs
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel, or every later field is
        // misread.
        noteData.writeToParcel(out, flags)
        userData.writeToParcel(out, flags)
        editorPrefs.writeToParcel(out, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<JsInitData> = JsInitDataCreator()

        private class JsInitDataCreator : Parcelable.Creator<JsInitData> {
            override fun createFromParcel(parcel: Parcel) = JsInitData(
                NoteData.CREATOR.createFromParcel(parcel),
                UserData.CREATOR.createFromParcel(parcel),
                CommonEditorPrefs.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<JsInitData>(size)
        }
    }
}
