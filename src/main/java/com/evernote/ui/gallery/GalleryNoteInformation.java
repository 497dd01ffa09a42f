/*
 * Parcelable bundle of a note guid, a saved flag and a mutable title. writeToParcel and the Parcel
 * constructor must keep the same order: guid, flag as an int, title.
 */
package com.evernote.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryNoteInformation implements Parcelable {

    public final String noteGuid;
    public final boolean isSaved;
    public String noteTitle;

    /**
     * The only constructor, so instances come from CREATOR or from subclasses.
     */
    protected GalleryNoteInformation(Parcel in) {
        noteGuid = in.readString();
        // The flag is written as 1 or 0; any positive value read back counts as saved.
        isSaved = in.readInt() > 0;
        noteTitle = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteGuid);
        dest.writeInt(isSaved ? 1 : 0);
        dest.writeString(noteTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryNoteInformation> CREATOR = new Creator<GalleryNoteInformation>() {
        @Override
        public GalleryNoteInformation createFromParcel(Parcel in) {
            return new GalleryNoteInformation(in);
        }

        @Override
        public GalleryNoteInformation[] newArray(int size) {
            return new GalleryNoteInformation[size];
        }
    };
}
