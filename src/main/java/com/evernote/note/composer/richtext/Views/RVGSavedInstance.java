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

    public String viewType = null;
    public boolean hasSelection = false;
    public long stableId = 0;

    public RVGSavedInstance(long stableId, boolean hasSelection)
    {
        this.hasSelection = hasSelection;
        // 0 means unset and is replaced by System.nanoTime(). That value can only be compared with
        // others from the same process.
        this.stableId = stableId != 0 ? stableId : System.nanoTime();
    }

    /** Flatten this object in to a Parcel
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order string, int, long must match the reading constructor.
        dest.writeString(viewType);
        dest.writeInt(hasSelection ? 1 : 0);
        dest.writeLong(stableId);
    }

    protected RVGSavedInstance(Parcel in)
    {
        viewType = in.readString();
        // Focus is stored as 1 or 0.
        hasSelection = in.readInt() > 0;
        stableId = in.readLong();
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
