package com.evernote.android.multishotcamera.magic.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The states of the camera screen. The activity keeps one and hands each change to its fragments;
 * it is saved in the instance state, so it is a Parcelable.
 */
public enum State implements Parcelable {
    /** The preview is not running (start, pause, error). */
    PREVIEW_STOPPED,
    /** The preview runs and the page is found and captured automatically. */
    MAGIC,
    /** The preview runs and the user takes the picture. */
    MANUAL,
    /** The preview runs on the front camera. */
    SELFIE,
    /** A picture is being taken automatically. */
    CAPTURING_MAGIC,
    /** A picture is being taken on the user's request. */
    CAPTURING_USER;

    /**
     * @return true while the preview runs and nothing is being captured.
     */
    public boolean isPreviewState() {
        return this == MAGIC || this == MANUAL || this == SELFIE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
