/*
 * Holds the editor's preference flags and templates URL so they can cross a Parcel. writeToParcel
 * stores each flag as an int, 1 or 0, and then the URL, and the creator reads them back in the
 * same order. Both sides must change together.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class CommonEditorPrefs(
    val useMutationObserver: Boolean,
    val phoneNumberEnabled: Boolean,
    val isCeDebug: Boolean,
    val isRichLinkEnabled: Boolean,
    val isTemplatesEnabled: Boolean,
    val isDarkTheme: Boolean,
    val templatesUrl: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The creator maps 0 back to false and any other int to true.
        out.writeInt(if (useMutationObserver) 1 else 0)
        out.writeInt(if (phoneNumberEnabled) 1 else 0)
        out.writeInt(if (isCeDebug) 1 else 0)
        out.writeInt(if (isRichLinkEnabled) 1 else 0)
        out.writeInt(if (isTemplatesEnabled) 1 else 0)
        out.writeInt(if (isDarkTheme) 1 else 0)
        out.writeString(templatesUrl)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CommonEditorPrefs> = CommonEditorPrefsCreator()

        private class CommonEditorPrefsCreator : Parcelable.Creator<CommonEditorPrefs> {
            // readString()!! throws if the parcel holds a null string where the URL should be.
            override fun createFromParcel(parcel: Parcel) = CommonEditorPrefs(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<CommonEditorPrefs>(size)
        }
    }
}
