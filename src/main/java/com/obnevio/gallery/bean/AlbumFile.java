package com.obnevio.gallery.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One image of the picker: its file path, its content uri (as text), its mime type and whether it
 * is checked. Two files are equal when they have the same path and uri. Passed between screens as
 * a Parcelable.
 */
public class AlbumFile implements Parcelable {

    private String path;
    private String uriString;
    private String mimeType;
    private boolean checked;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        path = in.readString();
        uriString = in.readString();
        mimeType = in.readString();
        checked = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUri(String uriString) {
        this.uriString = uriString;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumFile)) {
            return false;
        }
        AlbumFile other = (AlbumFile) o;
        return TextUtils.equals(path, other.path) && TextUtils.equals(uriString, other.uriString);
    }

    @Override
    public int hashCode() {
        return 31 * (path != null ? path.hashCode() : 0) + (uriString != null ? uriString.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(uriString);
        dest.writeString(mimeType);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
