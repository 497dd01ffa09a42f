package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base saved state of a block: group name, focus and creation time. Subclasses append their fields
 * after these.
 */
public class RVGSavedInstance implements Parcelable
{
    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    public int describeContents()
    {
        return 0;
    }

    public String groupName = null;
    public boolean hasFocus = false;
    public long creationTime = 0;

    public RVGSavedInstance(long creationTime, boolean hasFocus)
    {
        this.hasFocus = hasFocus;
        // 0 means unset and is replaced by System.nanoTime(). That value can only be compared with
        // others from the same process.
        this.creationTime = creationTime != 0 ? creationTime : System.nanoTime();
    }

    /** Flatten this object in to a Parcel
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order string, int, long must match the reading constructor.
        dest.writeString(groupName);
        dest.writeInt(hasFocus ? 1 : 0);
        dest.writeLong(creationTime);
    }

    protected RVGSavedInstance(Parcel in)
    {
        groupName = in.readString();
        // Focus is stored as 1 or 0.
        hasFocus = in.readInt() > 0;
        creationTime = in.readLong();
    }

    public static final Creator CREATOR = new Creator<RVGSavedInstance>()
    {
        @Override
        public RVGSavedInstance createFromParcel(Parcel in)
        {
            return new RVGSavedInstance(in);
        }

        @Override
        public RVGSavedInstance[] newArray(int size)
        {
            return new RVGSavedInstance[size];
        }
    };
}
