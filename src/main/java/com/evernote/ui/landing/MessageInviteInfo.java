/*
 * A Parcelable holder for an invite: recipient name, optional thumbnail bytes, invite URL, type
 * and timestamp. writeToParcel and the Parcel constructor must use the same order. Each nullable
 * string is preceded by a 0/1 presence flag, and the thumbnail by its length (0 for null or
 * empty); the int type and long timestamp come last. Type and timestamp stay -1 when not given.
 */
package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageInviteInfo implements Parcelable {

    public String recipientName;

    public byte[] thumbnail;

    public String inviteUrl;

    public int inviteType = -1;

    public long timestamp = -1;

    public MessageInviteInfo() {
    }

    /**
     * A null thumbnail, or one longer than 512000 bytes, leaves the field null while every other
     * field is still set. For example, a 600000-byte array is silently discarded.
     */
    public MessageInviteInfo(String recipientName, byte[] thumbnail, String url, int type, long timestamp) {
        super();
        this.recipientName = recipientName;

        // thumbnails larger than 500 KB are dropped
        if (thumbnail != null && thumbnail.length <= 512000L) {
            this.thumbnail = thumbnail;
        }
        this.inviteUrl = url;

        this.inviteType = type;
        this.timestamp = timestamp;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a string is read only when its
     * flag is 1.
     */
    protected MessageInviteInfo(Parcel in) {
        if (in.readInt() == 1) {
            this.recipientName = in.readString();
        }

        // A length of 0 leaves thumbnail null, so an empty array that is written out comes back as
        // null. The int is an extra prefix used only to size the buffer; readByteArray requires
        // that buffer to match the length Parcel recorded itself.
        int len = in.readInt();
        if (len > 0) {
            byte[] tmpThumbnail = new byte[len];
            in.readByteArray(tmpThumbnail);
            this.thumbnail = tmpThumbnail;
        }

        if (in.readInt() == 1) {
            this.inviteUrl = in.readString();
        }
        this.inviteType = in.readInt();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<MessageInviteInfo> CREATOR = new Parcelable.Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (recipientName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(recipientName);
        }

        if (thumbnail == null || thumbnail.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(thumbnail.length);
            dest.writeByteArray(thumbnail);
        }

        if (inviteUrl == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(inviteUrl);
        }
        dest.writeInt(inviteType);
        dest.writeLong(timestamp);
    }
}
