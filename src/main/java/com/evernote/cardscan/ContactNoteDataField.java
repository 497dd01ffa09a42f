/*
 * A single contact entry holds its kind, where it came from, an optional label and its text value,
 * plus a user-modified flag. The two nested enums list the kinds and sources and parcel themselves
 * by ordinal. Each nullable member is parcelled behind a presence byte, and the Parcel constructor
 * reads the same sequence back, so both sides must change together. equals and hashCode use type,
 * source, label and value but not the flag.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactNoteDataField implements Parcelable {
    /**
     * Marked non-null in the public constructor, but left null when a parcel had no type.
     */
    private ContactNoteDataFieldType type;
    private ContactNoteDataFieldSourceType sourceType;
    private String label;
    private String value;
    /**
     * Only set by the Parcel constructor; it is false for fields built from values.
     */
    private boolean userModified;

    /**
     * Types for ContactNoteDataField
     */
    public enum ContactNoteDataFieldType implements Parcelable {
        /**
         * Constants are parcelled by their ordinal, so writer and reader must agree on this order.
         * Inserting, removing or reordering constants changes what a written number maps to.
         */
        NAME,
        EMAIL,
        PHONE,
        FAX,
        MOBILE,
        TITLE,
        COMPANY,
        URL,
        WEB,
        ADDRESS,
        TWITTER,
        PICTURE_URL,
        WEIBO,
        LINKEDIN,
        FACEBOOK,
        NOTE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<ContactNoteDataFieldType> CREATOR = new Parcelable.Creator<ContactNoteDataFieldType>() {
            @Override
            public ContactNoteDataFieldType createFromParcel(Parcel source) {
                // An ordinal outside the constant range throws ArrayIndexOutOfBoundsException.
                return ContactNoteDataFieldType.values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldType[] newArray(int size) {
                return new ContactNoteDataFieldType[size];
            }
        };
    }

    /**
     * Source types for ContactNoteDataField
     */
    public enum ContactNoteDataFieldSourceType implements Parcelable {
        /**
         * Parcelled by ordinal just like the type enum, so the same ordering rule applies.
         */
        UNKNOWN_SOURCE,
        BUSINESS_CARD,
        ADDRESS_BOOK,
        SNS_LINKEDIN,
        SNS_FACEBOOK;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<ContactNoteDataFieldSourceType> CREATOR = new Parcelable.Creator<ContactNoteDataFieldSourceType>() {
            @Override
            public ContactNoteDataFieldSourceType createFromParcel(Parcel source) {
                return ContactNoteDataFieldSourceType.values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldSourceType[] newArray(int size) {
                return new ContactNoteDataFieldSourceType[size];
            }
        };
    }

    /**
     * Type is marked non-null; source, label and value may be null, and userModified starts as
     * false.
     */
    public ContactNoteDataField(@NonNull ContactNoteDataFieldType type, ContactNoteDataFieldSourceType sourceType, String label, String value) {
        this.type = type;
        this.sourceType = sourceType;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return this.label;
    }

    public ContactNoteDataFieldSourceType getSourceType() {
        return this.sourceType;
    }

    public ContactNoteDataFieldType getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactNoteDataField)) {
            return false;
        }

        final ContactNoteDataField that = (ContactNoteDataField) o;

        if (this.type != that.type) {
            return false;
        }
        if (this.sourceType != that.sourceType) {
            return false;
        }
        // Null-tolerant comparison: two null labels match, while a null and a non-null label do
        // not. The value check below works the same way, and userModified is not compared.
        if (this.label != null ? !this.label.equals(that.label) : that.label != null) {
            return false;
        }
        return this.value != null ? this.value.equals(that.value) : that.value == null;

    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        // Null members hash as 0. The same four members that equals compares are combined, so
        // equal fields hash equally.
        int result = this.type != null ? this.type.hashCode() : 0;
        result = 31 * result + (this.sourceType != null ? this.sourceType.hashCode() : 0);
        result = 31 * result + (this.label != null ? this.label.hashCode() : 0);
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The value is always quoted, so a null value shows as "null" in quotes, while a null type
        // or label prints as bare null.
        return "ContactNoteDataField{ " +
                "type:" + (type != null ? type.name() : null) + ", " +
                "label:" + (label != null ? "\"" + label + "\"" : null) + ", " +
                "value:\"" + value + "\", " +
                "source:\"" + sourceType + "\", " +
                "userModified:\"" + userModified + "\" }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable member goes out as a presence byte, 1 or 0, followed by the member only
        // when present. The enums go through writeParcelable, which also writes their class name.
        // userModified goes last as a single byte.
        if (this.type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.type, flags);
        }
        if (this.sourceType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.sourceType, flags);
        }
        if (this.label == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.label);
        }
        if (this.value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.value);
        }
        dest.writeByte(this.userModified ? (byte) 1 : (byte) 0);
    }

    protected ContactNoteDataField(Parcel in) {
        // Reads exactly what writeToParcel wrote, in the same order; a member whose presence byte
        // is 0 stays null.
        if (in.readByte() == 1) {
            this.type = (ContactNoteDataFieldType) in.readParcelable(ContactNoteDataFieldType.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.sourceType = (ContactNoteDataFieldSourceType) in.readParcelable(ContactNoteDataFieldSourceType.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.label = in.readString();
        }
        if (in.readByte() == 1) {
            this.value = in.readString();
        }
        this.userModified = in.readByte() == 1;
    }

    public static final Creator<ContactNoteDataField> CREATOR = new Creator<ContactNoteDataField>() {
        @Override
        public ContactNoteDataField createFromParcel(Parcel source) {
            return new ContactNoteDataField(source);
        }

        @Override
        public ContactNoteDataField[] newArray(int size) {
            return new ContactNoteDataField[size];
        }
    };
}
