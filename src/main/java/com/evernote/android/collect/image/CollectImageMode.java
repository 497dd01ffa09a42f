/*
 * Pairs each image capture mode with the processor file suffix it uses, and lets a mode travel in
 * a Parcel by writing its ordinal and reading it back as an index into values().
 */
package com.evernote.android.collect.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evernote.android.media.processor.FileSuffix;

public enum CollectImageMode implements Parcelable {
    PHOTO(FileSuffix.ORIGINAL),
    DOCUMENT(FileSuffix.NEW);

    private final FileSuffix mProcessorItemType;

    CollectImageMode(@NonNull FileSuffix processorItemType) {
        mProcessorItemType = processorItemType;
    }

    public FileSuffix getProcessorItemType() {
        return mProcessorItemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering the constants changes what an earlier parcel
        // reads back as, and an out-of-range int makes createFromParcel throw
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<CollectImageMode> CREATOR = new Parcelable.Creator<CollectImageMode>() {
        public CollectImageMode createFromParcel(Parcel p) {
            return values()[p.readInt()];
        }

        public CollectImageMode[] newArray(int size) {
            return new CollectImageMode[size];
        }
    };
}
