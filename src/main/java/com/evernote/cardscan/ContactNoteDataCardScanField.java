/*
 * Extends a contact field with where and how it was found on the scanned card: position, size,
 * orientation and weight, all copied from a BizCardItem. The extra values take part in equality,
 * hashing and text output. They are appended after the parent's parcel data in a fixed order that
 * the Parcel constructor reads back.
 */
package com.evernote.cardscan;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ContactNoteDataCardScanField extends ContactNoteDataField {
    private final int xPos;
    private final int yPos;
    private final int width;
    private final int height;
    private final int orientation;
    private final int weight;

    /**
     * The value comes from item.value, and the six ints are copied, so later changes to item do
     * not affect this field.
     */
    public ContactNoteDataCardScanField(@NonNull ContactNoteDataFieldType type, ContactNoteDataFieldSourceType sourceType, String label, BizCardItem item) {
        super(type, sourceType, label, item.value);
        this.xPos = item.xPos;
        this.yPos = item.yPos;
        this.width = item.width;
        this.height = item.height;
        this.weight = item.weight;
        this.orientation = item.orient;
    }

    protected ContactNoteDataCardScanField(final Parcel in) {
        // The parent's data must be read first, then the six ints in the order writeToParcel wrote
        // them; orientation comes before weight on both sides.
        super(in);
        this.xPos = in.readInt();
        this.yPos = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
        this.weight = in.readInt();
    }

    public int getWeight() {
        return this.weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the other object to be this subclass, then leaves the type, source, label and
        // value comparison to the parent before comparing the six card values.
        if (!(o instanceof ContactNoteDataCardScanField)) {
            return false;
        }
        if (! super.equals(o)) {
            return false;
        }
        final ContactNoteDataCardScanField that = (ContactNoteDataCardScanField) o;

        if (this.xPos != that.xPos) {
            return false;
        }
        if (this.yPos != that.yPos) {
            return false;
        }
        if (this.width != that.width) {
            return false;
        }
        if (this.height != that.height) {
            return false;
        }
        if (this.orientation != that.orientation) {
            return false;
        }
        return this.weight == that.weight;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and folds in each int with the 31 multiplier. These are
        // the same six values equals compares, so equal objects hash equally.
        int result = super.hashCode();
        result = 31 * result + this.xPos;
        result = 31 * result + this.yPos;
        result = 31 * result + this.width;
        result = 31 * result + this.height;
        result = 31 * result + this.orientation;
        result = 31 * result + this.weight;
        return result;
    }

    @Override
    public String toString() {
        return "ContactNoteDataCardScanField["
                + "type: " + (getType() != null ? getType().name() : null) + "; "
                + "value: " + getValue() + "; "
                + "xPos: " + this.xPos + "; "
                + "yPos: " + this.yPos + "; "
                + "width: " + this.width + "; "
                + "height: " + this.height + "; "
                + "orient: " + this.orientation + "; "
                + "weight: " + this.weight + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.xPos);
        dest.writeInt(this.yPos);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.orientation);
        dest.writeInt(this.weight);
    }

    /**
     * ContactNoteData reads its fields through readParcelable, which uses the class name written
     * with each field to pick this creator for card-scan fields.
     */
    public static final Creator<ContactNoteDataCardScanField> CREATOR = new Creator<ContactNoteDataCardScanField>() {
        @Override
        public ContactNoteDataCardScanField createFromParcel(Parcel source) {
            return new ContactNoteDataCardScanField(source);
        }

        @Override
        public ContactNoteDataCardScanField[] newArray(int size) {
            return new ContactNoteDataCardScanField[size];
        }
    };
}
