/*
 * Holds one message recipient as it appears in a bubble field: who it is, which provider found it
 * and where its avatar lives, and carries it across Android parcels. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two must change together.
 * Equality and hashing cover every field except index, so two items at different list positions
 * still compare equal.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;

import recipient.lookup.ContactSource;
import recipient.lookup.RecipientProvider;

import account3.ContactType;
import com.evernote.R;

/**
 * Represents a recipient item.
 */
public class RecipientItem implements Parcelable, BubbleField.BubbleItem {

    public String displayName;

    public String identifier;

    public ContactType type;

    /**
     * Not part of equals or hashCode; it is only carried through the parcel.
     */
    public int index;

    public String avatarUrl;

    /**
     * Null means no contact id; in a parcel it travels as -1, so a stored id of -1 comes back as
     * null.
     */
    public Long contactId;

    public String email;

    public RecipientProvider provider;

    public RecipientItem() {
    }

    public RecipientItem(RecipientProvider provider, String displayName, String identifier, ContactType type) {
        this.provider = provider;
        this.displayName = displayName;
        this.identifier = identifier;
        this.type = type;
    }

    /**
     * Reads the values in the order writeToParcel wrote them: provider name, display name,
     * identifier, type value, index, avatar URL, email, then contact id.
     */
    protected RecipientItem(Parcel in) {
        ClassLoader cl = String.class.getClassLoader();
        // The provider is written by name and may be null
        String providerName = (String) in.readValue(cl);
        // The name must match a ContactSource constant, because the provider is rebuilt from that
        // source and not from the parcel.
        this.provider = providerName != null ? ContactSource.valueOf(providerName).getProvider() : null;
        this.displayName = ((String) in.readValue(cl));
        this.identifier = ((String) in.readValue(cl));
        this.type = ContactType.findByValue(in.readInt());
        this.index = in.readInt();
        this.avatarUrl = ((String) in.readValue(cl));
        this.email = ((String) in.readValue(cl));
        long longId = in.readLong();
        // Turns the -1 marker written for a missing id back into null.
        this.contactId = longId == -1 ? null : longId;
    }

    @Override
    public void loadAvatar(View view) {
        final AvatarImageView avatar;

        // Does nothing without a URL or when the bubble view has no avatar image view.
        if (avatarUrl != null) {
            avatar = (AvatarImageView) view.findViewById(R.id.account_avatar_image);
            if (avatar != null) {
                avatar.loadUrl(avatarUrl);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecipientItem that = (RecipientItem) o;

        // identifier and type are compared directly, so both are expected to be set on any item
        // that is compared.
        if (!identifier.equals(that.identifier)) return false;
        if (type != that.type) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null) return false;
        if (provider != null ? !provider.equals(that.provider) : that.provider != null) return false;
        return contactId != null ? contactId.equals(that.contactId) : that.contactId == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined by the usual multiply-by-31 scheme, so equal
        // items hash alike.
        int result = identifier.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(provider != null ? provider.getName() : null);
        dest.writeValue(displayName);
        dest.writeValue(identifier);
        // The type goes out as its int value and is rebuilt with ContactType.findByValue on the
        // way in.
        dest.writeInt(type.getValue());
        dest.writeInt(index);
        dest.writeValue(avatarUrl);
        dest.writeValue(email);
        if (contactId == null) {
            dest.writeLong(-1L);
        } else {
            dest.writeLong(contactId);
        }
    }

    public static final Creator<RecipientItem> CREATOR = new Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel in) {
            return new RecipientItem(in);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };
}
