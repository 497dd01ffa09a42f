/*
 * Adds a string reference to the base attachment, writes it into the JSON resource map when it is
 * set, and carries it through Android parcels after the base fields.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.note.composer.Attachment;
import com.evernote.util.JsonBuilder;

import java.io.IOException;

/**
 * Class storing metaData about an attachment for the Rich Text Editor
 */

public class AttachmentCe extends Attachment
{
    /**
     * Optional; when null it is left out of the resource map.
     */
    public String reference;

    /**
     * Reads the base fields first and the reference last, matching the order in writeToParcel;
     * changing either order would misread parcels.
     */
    protected AttachmentCe(Parcel parcel)
    {
        super(parcel);
        reference = parcel.readString();
    }

    @Override
    public JsonBuilder buildResourceMap(String htmlString, boolean saveImages, boolean saveResources)
    {
        // The base map is built first, so the reference is added on top of whatever keys it
        // already holds.
        final JsonBuilder jsonBuilder = super.buildResourceMap(htmlString, saveImages, saveResources);

        if (reference != null) {
            jsonBuilder.put("reference", reference);
        }

        return jsonBuilder;
    }

    /**
     * Lets Android rebuild instances from a parcel through the protected parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<AttachmentCe>()
    {
        @Override
        public AttachmentCe createFromParcel(Parcel parcel)
        {
            return new AttachmentCe(parcel);
        }

        @Override
        public AttachmentCe[] newArray(int size)
        {
            return new AttachmentCe[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(reference);
    }

    public AttachmentCe(Context context, Uri uri, int type, String extension, String encoding, long length, String reference, byte[] data) throws IOException
    {
        super(context, uri, type, extension, encoding, length, reference, data);
    }

}
